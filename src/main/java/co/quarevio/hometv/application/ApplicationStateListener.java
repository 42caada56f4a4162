/*
 * A single callback that receives both the previous and the new ExecutionState on each change.
 */
package co.quarevio.hometv.application;

/**
 * Told by ApplicationObserver when the application's execution state changes.
 */
public interface ApplicationStateListener {
    void onStateChanged(ExecutionState oldState, ExecutionState newState);
}
