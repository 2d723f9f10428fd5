/*
 * Static wrappers for the debug, info, warn and error levels. Each joins any number of arguments
 * into one message and writes a Throwable argument as its stack trace.
 */
package kr.co.obsavan.mobilecall.util;

import android.util.Log;

/**
 * 로그 출력. Global.DEFAULT_LOGGING_MODE 일 때만 Global.LOG_TAG 로 출력한다.
 */
public class Logging {

	public static void d(Object... msg) {
		if (Global.DEFAULT_LOGGING_MODE) Log.d(Global.LOG_TAG, join(msg));
	}

	public static void i(Object... msg) {
		if (Global.DEFAULT_LOGGING_MODE) Log.i(Global.LOG_TAG, join(msg));
	}

	public static void w(Object... msg) {
		if (Global.DEFAULT_LOGGING_MODE) Log.w(Global.LOG_TAG, join(msg));
	}

	public static void e(Object... msg) {
		if (Global.DEFAULT_LOGGING_MODE) Log.e(Global.LOG_TAG, join(msg));
	}

	private static String join(Object... msg) {
		StringBuffer sb = new StringBuffer();
		for (Object o : msg) {
			// Each piece is followed by a space, and the trim below drops the last one. A null
			// argument prints as "null". For example, d("x", 3) logs "x 3".
			sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o)).append(' ');
		}
		return sb.toString().trim();
	}
}
