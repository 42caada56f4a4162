/*
 * Sends messages to Log.d under tag L. A null message is logged as the text "null".
 */
package co.quarevio.hometv.utilities;

import android.util.Log;

/**
 * Short debug logging.
 */
public final class L {

	private static final String TAG = "L";

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}
}
