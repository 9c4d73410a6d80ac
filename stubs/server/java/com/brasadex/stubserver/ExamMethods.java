// Stand-in for the driving school's web service (see WebServiceStub): theory exams.
package com.brasadex.stubserver;

class ExamMethods {

	static void register(Api api) {
	}
}
