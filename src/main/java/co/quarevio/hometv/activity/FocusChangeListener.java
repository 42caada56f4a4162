/*
 * Two callbacks a BaseActivity's observers receive when that activity gains or loses focus.
 */
package co.quarevio.hometv.activity;

/**
 * Told when an activity of the app gains or loses the focus.
 */
public interface FocusChangeListener {

    void onFocused(BaseActivity activity);

    void onFocusLost(BaseActivity activity);
}
