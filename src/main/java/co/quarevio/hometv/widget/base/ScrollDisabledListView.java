/*
 * List view whose scrolling can be switched off while a video is expanded.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {

	private boolean isVideoExpand = false;
	
	public ScrollDisabledListView(Context context) {
		super(context);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setVideoExpand(boolean isVideoExpand) {
		this.isVideoExpand = isVideoExpand;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are consumed here before they reach the list or its children, so the list
		// cannot scroll. Down and up events still pass through, so taps keep working.
		if(ev.getAction() == MotionEvent.ACTION_MOVE && isVideoExpand) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
