// Stand-in for support-v4's VelocityTrackerCompat, as TwoWayView 0.1.4 calls it: the platform
// VelocityTracker methods. Not the library's code.
package android.support.v4.view;

import android.view.VelocityTracker;

public final class VelocityTrackerCompat {

  private VelocityTrackerCompat() {
  }

  public static float getXVelocity(VelocityTracker tracker, int pointerId) {
    return tracker.getXVelocity(pointerId);
  }

  public static float getYVelocity(VelocityTracker tracker, int pointerId) {
    return tracker.getYVelocity(pointerId);
  }
}
