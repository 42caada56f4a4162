/*
 * Four execution states; the two stopped values tell a move to the background apart from a screen
 * lock.
 */
package co.quarevio.hometv.application;

/**
 * Execution of the application: not running, running, stopped in the background, stopped in the
 * foreground by a screen lock.
 */
public enum ExecutionState {
    NOT_RUNNING, RUNNING, BACKGROUND_STOPPED, FOREGROUND_STOPPED
}
