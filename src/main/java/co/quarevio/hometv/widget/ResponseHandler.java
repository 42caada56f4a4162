/*
 * Shared by the reminder handlers, which pass the action name once and then call onFailure or
 * onSuccessWithError for each response.
 */
package co.quarevio.hometv.widget;

import android.util.Log;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;

/**
 * Reports a failed reminder action ("setting" or "removing"): logged, and shown to the user on
 * the current screen.
 */
class ResponseHandler {

    private static final String TAG = "ResponseHandler";

    private final String mAction;

    ResponseHandler(String action) {
        mAction = action;
    }

    public void onFailure(Throwable error, String content) {
        // The response body is preferred; without it the error's text is used, and the text is
        // "null" when both are null.
        report(content != null ? content : String.valueOf(error));
    }

    public void onSuccessWithError(String error) {
        report(error);
    }

    private void report(String message) {
        Log.e(TAG, "Error " + mAction + " reminder: " + message);
        BaseActivity activity = App.getCurrentActivity();
        // With no current activity, the error is only logged.
        if (activity != null) {
            // The details go only to the log; the user sees a fixed message.
            activity.showError(L10N.getTarget("messages/lbl_error", "Error"), "Error " + mAction + " reminder.");
        }
    }
}
