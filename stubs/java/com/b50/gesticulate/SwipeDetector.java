// Stand-in for gesticulate's SwipeDetector: tells from a fling's two MotionEvents and velocities
// whether it was a swipe, and which way. Not the library's code.
package com.b50.gesticulate;

import android.view.MotionEvent;

public class SwipeDetector {

  /** Least travel, in pixels, along the dominant axis. */
  private static final int SWIPE_MIN_DISTANCE = 120;
  /** Least speed, in pixels per second, along the dominant axis. */
  private static final int SWIPE_THRESHOLD_VELOCITY = 200;

  private final float deltaX;
  private final float deltaY;
  private final float velocityX;
  private final float velocityY;

  /**
   * @param e1 the down event that started the fling.
   * @param e2 the move event that ended it.
   */
  public SwipeDetector(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    this.deltaX = e2.getX() - e1.getX();
    this.deltaY = e2.getY() - e1.getY();
    this.velocityX = velocityX;
    this.velocityY = velocityY;
  }

  private boolean isHorizontalSwipe() {
    return Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > SWIPE_MIN_DISTANCE
        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
  }

  private boolean isVerticalSwipe() {
    return Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > SWIPE_MIN_DISTANCE
        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY;
  }

  public boolean isRightSwipe() {
    return isHorizontalSwipe() && deltaX > 0;
  }

  public boolean isLeftSwipe() {
    return isHorizontalSwipe() && deltaX < 0;
  }

  public boolean isUpSwipe() {
    return isVerticalSwipe() && deltaY < 0;
  }

  public boolean isDownSwipe() {
    return isVerticalSwipe() && deltaY > 0;
  }
}
