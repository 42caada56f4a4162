// Stand-in for support-v4's ViewCompat, as TwoWayView 0.1.4 calls it: the platform View methods.
// Not the library's code.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

  private ViewCompat() {
  }

  public static int getImportantForAccessibility(View view) {
    return view.getImportantForAccessibility();
  }

  public static void setImportantForAccessibility(View view, int mode) {
    view.setImportantForAccessibility(mode);
  }

  public static int getOverScrollMode(View view) {
    return view.getOverScrollMode();
  }

  public static void setOverScrollMode(View view, int overScrollMode) {
    view.setOverScrollMode(overScrollMode);
  }

  public static boolean hasTransientState(View view) {
    return view.hasTransientState();
  }

  public static void postInvalidateOnAnimation(View view) {
    view.postInvalidateOnAnimation();
  }

  public static void postOnAnimation(View view, Runnable action) {
    view.postOnAnimation(action);
  }

  /** Installs delegate on view through a platform View.AccessibilityDelegate; null removes it. */
  public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
    view.setAccessibilityDelegate(delegate == null ? null : delegate.getBridge());
  }
}
