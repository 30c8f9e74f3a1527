package com.green.utils;

import android.util.Log;

/**
 * Log wrapper. A debug build logs and shows debug toasts; a release build logs nothing and
 * enforces the checks that only release builds apply.
 */
public class LogUtil {
	public static boolean debug = true;
	/**
	 * Set once when the class loads, so a later change to debug leaves release as it was; tests
	 * assign release directly.
	 */
	public static boolean release = !debug;

	public static boolean isDebug() {
		return debug;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void e(Throwable e) {
		if (debug) {
			Log.e("carry", e.toString(), e);
		}
	}

	public static void printStackTrace(Exception e) {
		if (debug) {
			e.printStackTrace();
		}
	}
}
