// Stand-in for support-v4's MotionEventCompat, as TwoWayView 0.1.4 calls it: the platform
// MotionEvent methods. Not the library's code.
package android.support.v4.view;

import android.view.MotionEvent;

public final class MotionEventCompat {

  private MotionEventCompat() {
  }

  public static int findPointerIndex(MotionEvent event, int pointerId) {
    return event.findPointerIndex(pointerId);
  }

  public static int getPointerId(MotionEvent event, int pointerIndex) {
    return event.getPointerId(pointerIndex);
  }

  public static float getX(MotionEvent event, int pointerIndex) {
    return event.getX(pointerIndex);
  }

  public static float getY(MotionEvent event, int pointerIndex) {
    return event.getY(pointerIndex);
  }
}
