// Stand-in for support-v4's AccessibilityDelegateCompat, as TwoWayView 0.1.4 subclasses it: its
// methods are reached through a platform View.AccessibilityDelegate, and by default do what the
// platform does. Not the library's code.
package android.support.v4.view;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityDelegateCompat {

  private static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();

  /**
   * Only these two calls reach the compat methods; the support library's bridge also forwards the
   * other delegate calls, such as onPopulateAccessibilityEvent.
   */
  private final View.AccessibilityDelegate bridge = new View.AccessibilityDelegate() {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
      AccessibilityDelegateCompat.this.onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
      return AccessibilityDelegateCompat.this.performAccessibilityAction(host, action, args);
    }
  };

  public AccessibilityDelegateCompat() {
  }

  View.AccessibilityDelegate getBridge() {
    return bridge;
  }

  public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    DEFAULT_DELEGATE.onInitializeAccessibilityNodeInfo(host, (AccessibilityNodeInfo) info.getInfo());
  }

  public boolean performAccessibilityAction(View host, int action, Bundle args) {
    return DEFAULT_DELEGATE.performAccessibilityAction(host, action, args);
  }
}
