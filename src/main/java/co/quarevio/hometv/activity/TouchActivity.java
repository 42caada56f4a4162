/*
 * Base activity that turns raw touches into swipe, tap, down and long-press hooks for subclasses
 * to override. Each default does nothing and returns false, so an unhandled gesture is reported as
 * not consumed. onTouchEvent passes every event to a GestureDetector whose listener forwards to
 * these hooks, and flings are sorted into directions by SwipeDetector.
 */
package co.quarevio.hometv.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.b50.gesticulate.SwipeDetector;

public class TouchActivity extends BaseActivity {

	/**
	 * Lets the anonymous listener reach this activity's hooks without an outer-class qualifier.
	 */
	private final TouchActivity self = this;
	private GestureDetector mGestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			 
			@Override	        
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {            	
				return self.handleFling(e1, e2, velocityX, velocityY);
			}
			
			@Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return self.onTap();
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return self.onDown();
            }
            
            @Override
            public void onLongPress(MotionEvent e) {
            	self.onLongPress();
            }
	    });
		
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returns the detector's result, so the activity reports a touch as consumed according to
		// what the gesture hooks return.
		return mGestureDetector.onTouchEvent(event);
	}
	
	private boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
				
		try {
			// Both velocities are raised by 200 before classification. Directions are checked in
			// the order right, left, up, down, so the first match wins, and any exception from the
			// detector or a hook gives false.
			SwipeDetector detector = new SwipeDetector(e1, e2, velocityX + 200, velocityY + 200);
			
			if (detector.isRightSwipe()){
				return this.onSwipeRight();
			}else if (detector.isLeftSwipe()){
				return this.onSwipeLeft();
			}else if (detector.isUpSwipe()){
				return this.onSwipeUp();
			}else if (detector.isDownSwipe()){
				return this.onSwipeDown();
			}					
		} catch (Exception e) {
			// do nothing
		}
		
		return false;
	}
	
	public boolean onSwipeRight(){
		
		return false;
	}
	
	public boolean onSwipeLeft(){
		
		return false;		
	}

	public boolean onSwipeUp(){
		
		return false;
	}
	
	public boolean onSwipeDown(){
		
		return false;
	}

	public boolean onDown(){
		
		return false;		
	}
	
	public boolean onTap(){
		
		return false;		
	}
	
	public void onLongPress(){
		
	}
}
