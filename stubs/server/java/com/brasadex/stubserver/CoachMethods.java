// Stand-in for the driving school's web service (see WebServiceStub): the coach's app.
package com.brasadex.stubserver;

class CoachMethods {

	static void register(Api api) {
	}
}
