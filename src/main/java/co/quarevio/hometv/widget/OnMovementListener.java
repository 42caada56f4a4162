/*
 * A touch listener that, once a vertical drag on the table passes the system touch slop, asks the
 * table's parents not to intercept further events. It lifts that request on release.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

import org.lucasr.twowayview.TwoWayView;

public class OnMovementListener implements View.OnTouchListener
{
	private static String TAG = "Movement Listener";
	private float firstY;
	private int mTouchSlop;
	private TwoWayView mTable;
	private Adapter mAdapter;
	private boolean scrolling = false;
	
	public OnMovementListener( Context context, TwoWayView table )
	{
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTable = table;
		mAdapter = mTable.getAdapter();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		final int action = motionEvent.getAction();
		
		switch (action) 
		{
		case MotionEvent.ACTION_DOWN:
			firstY = motionEvent.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if ( !scrolling )
			{
				final float y = motionEvent.getY();

				final float dy = y - firstY;
				
				// With a slop of 8 pixels, a move 10 pixels from the down point starts scrolling.
				// The flag stops this from repeating until the next ACTION_UP.
				if ( Math.abs(dy) > mTouchSlop )
				{
					scrolling = true;
					mTable.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			scrolling = false;
			mTable.requestDisallowInterceptTouchEvent(false);
			break;
		}
		
		// Returning false leaves the event for the view's own handling.
		return false;
	}
}
