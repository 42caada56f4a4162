/*
 * Hides the inherited "all" toggle and lets a header text stand in for it, forwarding the header's
 * clicks to the hidden view.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.widget.FiltersMenu;

/**
 * The EPG filters of the settings: the "all" option lives in the panel's header instead of the
 * menu, so tapping the header text toggles all filters as the option would.
 */
public class FiltersMenuSettings extends FiltersMenu {

	public FiltersMenuSettings(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FiltersMenuSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FiltersMenuSettings(Context context) {
		super(context);
	}

	public void setToggleSelector(TextView toggle) {
		// mToggleSelector must already be set here. The hidden view keeps its own click handling,
		// so performClick on it runs what tapping the option would.
		final View all = mToggleSelector;
		all.setVisibility(View.GONE);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				all.performClick();
			}
		});
	}
}
