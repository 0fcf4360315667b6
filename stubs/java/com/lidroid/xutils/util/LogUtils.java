// Stand-in for xUtils 2 (com.lidroid.xutils): LogUtils, android.util.Log with a tag naming the calling class and line.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Every call logs here, while xUtils' LogUtils has an on/off flag per level and a custom tag
 * prefix.
 */
public class LogUtils {

	private LogUtils() {
	}

	/** "Class.method(L:line)" of the caller of e/v/d. */
	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
	}

	public static void d(String content) {
		Log.d(tag(), content);
	}

	public static void e(String content) {
		Log.e(tag(), content);
	}

	public static void e(String content, Throwable tr) {
		Log.e(tag(), content, tr);
	}

	public static void v(String content) {
		Log.v(tag(), content);
	}
}
