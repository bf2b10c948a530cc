/*
 * Logging facade whose level methods take a message and discard it, so none of the calls across
 * the SDK produce output.
 */
package com.callalin.nexonanalyticssdk;

class NxLogcat {
	static final String TAG = "[NXAnalytics]";

	public static final void e(String msg) {
	}

	public static final void w(String msg) {
	}

	public static final void i(String msg) {
	}

	public static final void d(String msg) {
	}

	public static final void v(String msg) {
	}

	/**
	 * Returns the message after the prefix "[] ", so "ok" becomes "[] ok".
	 */
	public static String buildLogMsg(String message) {
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("] ");

		sb.append(message);

		return sb.toString();
	}
}
