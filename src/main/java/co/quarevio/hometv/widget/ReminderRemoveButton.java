/*
 * Wraps a layout from the reminders panel rather than being a view itself: the constructor finds
 * the two images by child index and makes itself the layout's click listener. A click plays the
 * shake animation and sends the delete request. The local reminder state and the panel change only
 * in onRemoved, after the server answers ok, and failures are reported by DeleteResponseHandler.
 */
package co.quarevio.hometv.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Reminder;

/**
 * The reminder button of an entry in the reminders panel: it shows the reminder as set, and a
 * click removes the reminder and refreshes the panel. Like ReminderButton, the layout holds the
 * clock image at child 0 and the light indicator at child 1.
 */
public class ReminderRemoveButton implements View.OnClickListener {

    private final Reminder mReminder;
    private final EPGRemindersAdapter mAdapter;
    private final ImageView mClock;
    private final ImageView mLightIndicator;
    private final AnimatorSet mClockShaker;

    public ReminderRemoveButton(RelativeLayout button, Reminder reminder, EPGRemindersAdapter adapter) {
        mReminder = reminder;
        mAdapter = adapter;
        mClock = (ImageView) button.getChildAt(0);
        mLightIndicator = (ImageView) button.getChildAt(1);
        // Loaded once as a template; each click clones it.
        mClockShaker = (AnimatorSet) AnimatorInflater.loadAnimator(App.getContext(), R.animator.reminder_shake);

        // Selected marks the reminder as set until a removal succeeds.
        mLightIndicator.setSelected(true);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh clone per click lets repeated clicks shake independently of a running animation.
        AnimatorSet set = mClockShaker.clone();
        set.setTarget(mClock);
        set.start();

        // Sent on every click, so a second click before the answer sends a second delete.
        SpectarRestClient.Reminder.delete(mReminder.id, AppData.sessionId, AppData.accessToken,
                new ReminderActionResponseHandler.DeleteResponseHandler() {
                    @Override
                    protected void onRemoved() {
                        // The reminders are keyed by programme id, not by reminder id.
                        EPGData.reminderMap.remove(Long.valueOf(mReminder.programmeId));
                        // The programme may be null; then only the map entry, the indicator and
                        // the panel change.
                        ProgrammeItem programme = mReminder.programme;
                        if (programme != null) {
                            programme.hasReminder = false;
                            programme.reminder = null;
                        }
                        mLightIndicator.setSelected(false);
                        // Called last, after the map entry is gone.
                        mAdapter.update();
                    }
                });
    }
}
