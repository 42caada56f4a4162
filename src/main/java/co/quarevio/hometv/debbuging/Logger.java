/*
 * Thin static wrappers over android.util.Log at the error, debug, info and verbose levels.
 */
package co.quarevio.hometv.debbuging;

import android.util.Log;

/**
 * The app's logging, written to the Android log.
 */
public final class Logger {

	/**
	 * Shared tag names for log lines.
	 */
	public static final class Tags {
		public static final String APP_STARTING_TIME = "AppStartingTime";
	}

	public static void e(String tag, String message) {
		// String.valueOf makes a null message log as the text "null".
		Log.e(tag, String.valueOf(message));
	}

	public static void e(String tag, String message, Throwable t) {
		Log.e(tag, String.valueOf(message), t);
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void v(String tag, String message) {
		Log.v(tag, String.valueOf(message));
	}
}
