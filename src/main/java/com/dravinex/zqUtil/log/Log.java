/*
 * Forwards log calls at each level to android.util.Log under the same tag, with an optional
 * Throwable, after turning a null message into the text "null".
 */
package com.dravinex.zqUtil.log;

/**
 * 日志输出类，转给android.util.Log；消息可以为null
 */
public final class Log {

	/**
	 * Private, so the class is only used through its static methods.
	 */
	private Log() {
	}

	/**
	 * Every method passes its message through here, so callers may pass null without checking
	 * first.
	 */
	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, text(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		android.util.Log.v(tag, text(msg), tr);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, text(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, text(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, text(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, text(msg), tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, text(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, text(msg), tr);
	}
}
