// Stand-in for the driving school's web service (see WebServiceStub): enrolment: classes, registration, payment, quick sign-up.
package com.brasadex.stubserver;

class EnrolMethods {

	static void register(Api api) {
	}
}
