/*
 * Reads the context's display metrics once at creation and converts dp to px with them.
 */
package co.quarevio.hometv.utilities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts density independent pixels to pixels for a context's display.
 */
public class UnitConverter {

	private final DisplayMetrics mMetrics;

	private UnitConverter(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public static UnitConverter withContext(Context context) {
		return new UnitConverter(context);
	}

	/**
	 * Rounded to the nearest pixel.
	 */
	public Integer dp2px(float dp) {
		// With density 1.5, 3 dp gives 4.5, which rounds to 5.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mMetrics));
	}
}
