// Stand-in for the driving school's web service (see WebServiceStub): lesson booking, orders, QR sign-in, reviews.
package com.brasadex.stubserver;

class BookingMethods {

	static void register(Api api) {
	}
}
