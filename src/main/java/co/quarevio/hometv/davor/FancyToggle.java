/*
 * Wraps an inflated three-image layout in a RelativeLayout and flips the view's selected state on
 * every click.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;

public class FancyToggle extends RelativeLayout {

	private ImageView mBg;
	private ImageView mOn;
	private ImageView mOff;

	public FancyToggle(Context context) {
		super(context);

		init(context);
	}

	public FancyToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public FancyToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The layout is inflated with attachToRoot false so it can be checked before addView
		// attaches it. Children are read by index, so the first three must be the background, off
		// and on images, in that order.
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.fancy_toggle, this, false);

		mBg = (ImageView) root.getChildAt(0);
		mOff = (ImageView) root.getChildAt(1);
		mOn = (ImageView) root.getChildAt(2);

		// getChildAt returns null for a missing index, so a layout with fewer than three children
		// is rejected here.
		if (mBg == null || mOff == null || mOn == null)
		{
			throw new RuntimeException("Widget layout is invalid!");
		}

		addView(root);
	}

	private void toogleState()
	{
		setSelected(!isSelected());
	}

	@Override
	public boolean performClick() {
		
		// The state flips before super.performClick, so click listeners already see the new
		// selected value.
		toogleState();
		
		return super.performClick();
	}

}
