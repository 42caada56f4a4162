/*
 * Four focus values; the unfocused ones record whether focus was lost while running, in the
 * background or by a lock.
 */
package co.quarevio.hometv.application;

/**
 * Focus of the application as ApplicationObserver sees it: focused, unfocused while running,
 * unfocused in the background, unfocused by a screen lock.
 */
public enum FocusState {
    FOCUSED, UNFOCUSED, BACKGROUND_UNFOCUSED, LOCK_UNFOCUSED
}
