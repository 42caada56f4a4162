// Stand-in for support-v4's KeyEventCompat, as TwoWayView 0.1.4 calls it: the platform KeyEvent
// methods. Not the library's code.
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {

  private KeyEventCompat() {
  }

  public static boolean hasModifiers(KeyEvent event, int modifiers) {
    return event.hasModifiers(modifiers);
  }

  public static boolean hasNoModifiers(KeyEvent event) {
    return event.hasNoModifiers();
  }
}
