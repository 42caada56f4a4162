// Stand-in for support-v4's AccessibilityNodeInfoCompat, as TwoWayView 0.1.4 calls it: wraps a
// platform AccessibilityNodeInfo. Not the library's code.
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {

  private final AccessibilityNodeInfo info;

  /** @param info a platform AccessibilityNodeInfo. */
  public AccessibilityNodeInfoCompat(Object info) {
    this.info = (AccessibilityNodeInfo) info;
  }

  /** The wrapped platform AccessibilityNodeInfo. */
  public Object getInfo() {
    return info;
  }

  public void addAction(int action) {
    info.addAction(action);
  }

  public void setClickable(boolean clickable) {
    info.setClickable(clickable);
  }

  public void setLongClickable(boolean longClickable) {
    info.setLongClickable(longClickable);
  }

  public void setSelected(boolean selected) {
    info.setSelected(selected);
  }
}
