/*
 * A programme row view that also serves as the current-programme card; onFinishInflate treats it
 * as the card when a cover image view exists. Clicking a row toggles one app-wide active programme
 * held in StaticsHelper. Tapping the active row deselects it and hides details in its
 * ChannelColumn. Tapping another row deselects the previous one and shows details. Selection
 * slides an arrow in from the right and changes the background of non-card rows. A tap on the lock
 * view asks for a PIN and then refreshes the EPG screen.
 */
package co.quarevio.hometv.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.adapter.StaticsHelper;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammeRow extends RelativeLayout {

    private static final int ARROW_INDICATOR_ANIMATION_DURATION = 250;
    /**
     * Read once from the first attached row's layout params and shared by all rows. It is the
     * translation that pushes the arrow out of view to the right.
     */
    private static int sArrowIndicatorWidth = 0;

    private TextField mTimeLabel;
    private TextField mTitle;
    private ImageView mGenreIcon;
    private ImageView mArrowIndicator;
    private LockView mLock;

    private boolean mSelected = false;
    private boolean mIsFirst = false;
    private ChannelColumn mChannel;
    private ValueAnimator va;

    /**
     * When false, performClick consumes taps without acting. ProgrammeList clears it for
     * programmes that have not started yet.
     */
    public boolean showDetails = true;

    public ProgrammeRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ProgrammeRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();

        // Installs a no-op listener so the row is clickable and performClick runs even when no
        // other listener is set.
        setOnClickListener(emptyListener);

        if(findViewById(R.id.channel_current_programme_cover_image) != null)
            mIsFirst = true;
        else
            mIsFirst = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each row starts with its arrow shifted right by its own width, which hides it until the
        // row is selected.
        if (sArrowIndicatorWidth == 0) {
            sArrowIndicatorWidth = mArrowIndicator.getLayoutParams().width;
        }
        mArrowIndicator.setTranslationX(sArrowIndicatorWidth);
    }

    private void init() {
        mTimeLabel = (TextField) findViewById(R.id.epg_upcoming_programme_row_time);
        mTitle = (TextField) findViewById(R.id.epg_upcomming_programme_row_title);
        mGenreIcon = (ImageView) findViewById(R.id.epg_upcoming_programme_row_icon);
        mArrowIndicator = (ImageView) findViewById(R.id.epg_upcoming_programme_row_arrow);
        // Keeps the arrow drawn above its sibling views.
        mArrowIndicator.bringToFront();

        mLock = (LockView) findViewById(R.id.lockView);
        mLock.setOnClickListener(listener);

    }

    /**
     * Moves the arrow to its target position without animation. A running animation is ended first
     * so its later updates cannot overwrite the position set here.
     */
    private void setArrowIndicator() {
        final float beginX = mArrowIndicator.getTranslationX();
        final float endX = mSelected ? 0 : sArrowIndicatorWidth;

        if(va != null)
            va.end();

        mArrowIndicator.setTranslationX(endX);
    }

    /**
     * Animates over 250 ms from the arrow's current offset to the target. Selecting goes from the
     * arrow width to 0, and deselecting goes back. The animator is kept in va so setArrowIndicator
     * can end it.
     */
    private ValueAnimator animateArrowIndicator() {
        final float beginX = mArrowIndicator.getTranslationX();
        final float endX = mSelected ? 0 : sArrowIndicatorWidth;

        va = ValueAnimator.ofFloat(beginX, endX);
        va.setDuration(ARROW_INDICATOR_ANIMATION_DURATION);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mArrowIndicator.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        va.start();
        return va;
    }

    private void setTextColor(TextField... textFields) {
        int color = getResources().getColor(mSelected ? R.color.epg_upcomming_programmes_selected : R.color.epg_upcomming_programmes_normal);
        for (TextField textField : textFields) {
            textField.setTextColor(color);
        }
    }

    private void setBgColor(View view) {
        view.setBackgroundColor(getResources().getColor(mSelected ? R.color.black : R.color.epg_programme_row_bg));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Replaces null with the no-op listener so clicks still reach performClick.
        if (l == null) l = emptyListener;
        super.setOnClickListener(l);
    }

    private static final OnClickListener emptyListener = new OnClickListener() {
        public void onClick(View v) {}
    };

    /**
     * Shared by every row's lock view. On a correct PIN it casts the current activity to
     * EPGActivity and refreshes the EPG, so the lock is only expected on that screen.
     */
    private static final OnClickListener listener = new OnClickListener() {
        public void onClick(View v) {

            App.getCurrentActivity().enterPin(
                    5,
                    new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {

                            EPGActivity epgActivity = (EPGActivity)App.getCurrentActivity();
                            epgActivity.refreshEPGBottomsUP();
                        }

                        @Override
                        public void onFailure() {}
                    });
        }
    };

    private Context mContext;

    public void populate(long startTime, String title, String genreImgURL) {
        mTimeLabel.setText(Utilities.getLocalTime(startTime, "HH:mm"));
        mTitle.setText(title);
        Log.d("ProgrammRow DEBUG", title);
        UrlImageViewHelper.setUrlDrawable(mGenreIcon, genreImgURL);
    }

    public void setChannel(ChannelColumn channel) {
        mChannel = channel;
    }

    /**
     * Stores the state and updates the background only for non-card rows. It then moves the arrow,
     * animated or not.
     */
    public void select(boolean selected, boolean animate) {
        mSelected = selected;

        if (!mIsFirst) {
            setBgColor(this);
        }

        if (animate) {
            animateArrowIndicator();
        } else {
            setArrowIndicator();
        }
    }

    @Override
    public boolean performClick() {
        // Ignored taps still return true, so the click counts as handled.
        if (!showDetails) return true;

        // The programme must already be attached under R.id.attached_item. Rows flagged hide
        // ignore taps.
        ProgrammeItem item = (ProgrammeItem) getTag(R.id.attached_item);
        if (item.hide) return true;

        if (StaticsHelper.activeProgramme != null && StaticsHelper.activeProgramme.id.equals(item.id)) { // daliOznachen ednash ke go isklucam od detali
            select(false, true);
            StaticsHelper.activeProgramme = null;
            StaticsHelper.usedView = null;
            mChannel.hideProgrammeDetails();
        } else {
            // The previously active row is deselected without animation before this row takes
            // over. The boolean passed to showProgrammeDetails tells whether the first child is a
            // ProgressBar.
            if (StaticsHelper.usedView != null) { //ako ima nesho oznachenno duri ne se klikne po list
                StaticsHelper.usedView.select(false, false);
            }
            mChannel.showProgrammeDetails(this, (this.getChildAt(0) instanceof ProgressBar));
            this.select(true, true);

            StaticsHelper.activeProgramme = item;
            StaticsHelper.usedView = this;
        }

        // Runs the listener set on the row, which is the no-op by default.
        return super.performClick();
    }

    public void showlock() {
        mLock.showLock();
    }

    public void hideProgramm() {
        mLock.hideLock();
    }

    public void showProgramm() {
        mLock.showProgram();
    }


    /**
     * Older programmes are dimmed to 70% opacity. Others are drawn fully opaque.
     */
    public void setIsOld(boolean state) {
        if (state) {
            this.setAlpha(.7f);
        } else {
            this.setAlpha(1f);
        }
    }
}
