// Stand-in for the driving school's web service (see WebServiceStub): student home, user centre, notifications, registration points.
package com.brasadex.stubserver;

class HomeMethods {

	static void register(Api api) {
	}
}
