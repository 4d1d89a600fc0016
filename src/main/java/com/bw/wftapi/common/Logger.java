/*
 * Static wrapper over android.util.Log that prints a message only when the public LOG_LEVEL is
 * strictly greater than that method's level constant.
 */
package com.bw.wftapi.common;

import android.util.Log;

public class Logger {

	/**
	 * With the value 3, e and w print while i, d and v are suppressed; all these fields are public
	 * and not final, so any caller can change them at run time.
	 */
	public static int LOG_LEVEL = 3;

	public static int ERROR = 1;
	public static int WARN = 2;
	public static int INFO = 3;
	public static int DEBUG = 4;
	public static int VERBOS = 5;

	public static void e(String tag, String s) {
		if (LOG_LEVEL > ERROR) {
			Log.e(tag, s);
		}
	}

	public static void w(String tag, String s) {
		if (LOG_LEVEL > WARN) {
			Log.w(tag, s);
		}
	}

	public static void i(String tag, String s) {
		if (LOG_LEVEL > INFO) {
			Log.i(tag, s);
		}
	}

	public static void d(String tag, String s) {
		if (LOG_LEVEL > DEBUG) {
			Log.d(tag, s);
		}
	}

	public static void v(String tag, String s) {
		if (LOG_LEVEL > VERBOS) {
			Log.v(tag, s);
		}
	}

	public static void e(String TAG, String errorInfo,
                                          Throwable e) {
		if (LOG_LEVEL > ERROR) {
			Log.e(TAG, errorInfo, e);
		}
	}

}
