/*
 * get picks the handler for a reminder button's request by action name. DeleteResponseHandler is
 * also public for other callers, which supply onRemoved. Every failure path goes to one
 * ResponseHandler labelled "removing", so the log and the shown error both name the action.
 */
package co.quarevio.hometv.widget;

import com.loopj.android.http.AsyncHttpResponseHandler;

import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;

/**
 * Response handlers for the reminder button's requests: "setting" ties the created reminder to the
 * button's programme, "removing" unties it once the server answers "ok". Failures of either are
 * reported through ResponseHandler.
 */
public class ReminderActionResponseHandler {

    public static AsyncHttpResponseHandler get(final ReminderButton button, final String action) {
        // Any other action, null included, throws IllegalArgumentException instead of returning a
        // handler.
        if ("setting".equals(action)) {
            return new CreateActionResponseHandler(button);
        }
        if ("removing".equals(action)) {
            return new RemoveActionResponseHandler(button);
        }
        throw new IllegalArgumentException("Unknown reminder action: " + action);
    }

    /**
     * The server's answer to a reminder's deletion: a failure, an error or any message other than
     * "ok" is reported; onRemoved follows an "ok".
     */
    public abstract static class DeleteResponseHandler extends XMLResponseHandler<MessageResponse> {

        /**
         * One per handler; it only formats and reports, and holds no state beyond the action name.
         */
        private final ResponseHandler mResponseHandler = new ResponseHandler("removing");

        public DeleteResponseHandler() {
            super(MessageResponse.class);
        }

        protected abstract void onRemoved();

        @Override
        public void onFailure(Throwable error, String content) {
            mResponseHandler.onFailure(error, content);
        }

        @Override
        public void onSuccessWithError(String errorMessage, int errorStatus) {
            // The status code is not passed on; only the message is reported.
            mResponseHandler.onSuccessWithError(errorMessage);
        }

        @Override
        public void onSuccessWithData(MessageResponse data) {
            // A null body is reported with a null message, which ResponseHandler logs as null.
            if (data == null || !"ok".equals(data.message)) {
                mResponseHandler.onSuccessWithError(data == null ? null : data.message);
                return;
            }
            onRemoved();
        }
    }

    private static class RemoveActionResponseHandler extends DeleteResponseHandler {

        private final ReminderButton mButton;

        RemoveActionResponseHandler(ReminderButton button) {
            mButton = button;
        }

        @Override
        protected void onRemoved() {
            // The map entry, the programme's flags and the button's look are all cleared only
            // after the server has confirmed with ok.
            ProgrammeItem programme = mButton.getProgramme();
            // The reminders are keyed by the programme's dbId.
            EPGData.reminderMap.remove(programme.dbId);
            programme.hasReminder = false;
            programme.reminder = null;
            mButton.setActive(false);
        }
    }
}
