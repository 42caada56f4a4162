package co.quarevio.hometv.application;

import co.quarevio.hometv.activity.FocusChangeListener;

/**
 * Told when the application gains or loses focus; the same calls as the activity's
 * FocusChangeListener (onFocused / onFocusLost(BaseActivity)).
 */
public interface FocusObserver extends FocusChangeListener {
}
