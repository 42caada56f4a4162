/*
 * Relative layout with two behaviours that depend on the current activity. While it is
 * MainActivity, touches pass through to views beneath it, and a layout tagged "loader" is shown
 * fully opaque with no background resource. In any other activity it consumes every touch that
 * reaches it.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;

public class OverlayLayout extends RelativeLayout {
	
	private boolean allowTouch=false;
	
	public OverlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OverlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void allowTouch(boolean b) {
		allowTouch = b;
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Any exception during the check is printed and swallowed, so attaching still finishes.
		try {
			
			if(App.getCurrentActivity().getClass().equals(MainActivity.class)) {
				if(getTag() != null) {
					if(getTag().toString().equals("loader")) {
						this.setAlpha(1);
						this.setBackgroundResource(0);
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(App.getCurrentActivity().getClass().equals(MainActivity.class)) {
			return false;
		} else {
			return true;
		}
	}
}
