/*
 * Binds a reminder button layout to one programme. The first two children are used as a clock
 * image and a light indicator, and the indicator's selected state reflects whether the programme
 * has a reminder. A click shakes the clock, then sends a create request if there is no reminder or
 * a delete request if there is one. Each request goes through SpectarRestClient with a
 * ReminderActionResponseHandler built from this button and an action label. When button-state
 * branding is available, the indicator drawable's first two states are tinted.
 */
package co.quarevio.hometv.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;

public class ReminderButton implements View.OnClickListener {
    private ProgrammeItem mProgramme;
    private ImageView mClock;
    private ImageView mLightIndicator;
    private AnimatorSet mClockShaker;

    public ReminderButton(RelativeLayout button, ProgrammeItem programme) {
        mProgramme = programme;

        // This depends on child order: child 0 must be the clock and child 1 the indicator.
        mClock = (ImageView) button.getChildAt(0);
        mLightIndicator = (ImageView) button.getChildAt(1);
        // The shake animator is loaded once here. Each click clones it, so overlapping taps each
        // run their own copy.
        mClockShaker = (AnimatorSet) AnimatorInflater.loadAnimator(App.getContext(), R.animator.reminder_shake);

        ImageView ivSetReminderIndicator = (ImageView)button.findViewById(R.id.ivSetReminderIndicator);
        // Tinting needs both the indicator view and branding that offers button states. The first
        // child drawable gets the selected-state filter and the second gets the inactive-state
        // filter.
        if (ivSetReminderIndicator!=null&&AppData.appBranding!=null&&AppData.appBranding.isButtonsStateBrandingAvailable()) {
            StateListDrawable stateListDrawableIndicator = (StateListDrawable) ivSetReminderIndicator.getDrawable();

            Drawable[] children = ((DrawableContainer.DrawableContainerState) stateListDrawableIndicator.getConstantState()).getChildren();
            children[0].setColorFilter(AppData.appBranding.getColorFilterForSelectedState());
            children[1].setColorFilter(AppData.appBranding.getColorFilterForInactiveState());
        }

        // A null programme starts inactive, and onClick then makes no reminder request.
        setActive(mProgramme != null ? mProgramme.hasReminder : false);
        button.setOnClickListener(this);
    }

    public ProgrammeItem getProgramme() {
        return mProgramme;
    }

    /**
     * The indicator's selected state picks which drawable state is shown.
     */
    public void setActive(boolean value) {
        mLightIndicator.setSelected(value);
    }

    /**
     * Visibility is read and set on the clock's parent, which is the button layout itself.
     */
    public void setVisiblity(int visibility) {
        View parent = (View) mClock.getParent();
        parent.setVisibility(visibility);
    }

    public int getVisibility() {
        View parent = (View) mClock.getParent();
        return parent.getVisibility();
    }

    @Override
    public void onClick(View v) {
        // The shake plays even when there is no programme to act on.
        AnimatorSet set = mClockShaker.clone();
        set.setTarget(mClock);
        set.start();

        if (mProgramme == null) {
            return;
        }

        if (!mProgramme.hasReminder) {
            // Creating a reminder needs the programme's dbId and channel id. Deleting uses the id
            // of the existing reminder.
            SpectarRestClient.Reminder.create(AppData.sessionId, AppData.accessToken, mProgramme.dbId, mProgramme.channel.id, ReminderActionResponseHandler.get(this, "setting"));
        } else {
            SpectarRestClient.Reminder.delete(mProgramme.reminder.id, AppData.sessionId, AppData.accessToken, ReminderActionResponseHandler.get(this, "removing"));
        }
    }
}
