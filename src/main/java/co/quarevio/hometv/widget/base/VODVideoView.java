/*
 * Built in code around one item at a time. setVideoItem fills the texts and poster and resets any
 * earlier playback; play and startPlayback do the PIN check and URL choice and hand the URL to the
 * activity. A state listener registered with the activity then moves the progress, poster and cast
 * views as playback goes on. The shared state is the playing, full screen and detach flags, the
 * activity's holder and menu views, and one cast progress receiver that exists only between play
 * and detachFromWindow. Positioning and full screen do nothing until setVideoHolder has been
 * called.
 */
package co.quarevio.hometv.widget.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Header of a video's page in the VOD list: a 16:9 video area with the poster and a play button,
 * then the title, facts, summary and credits.
 *
 * Play asks for the PIN when the video's rating needs it, then plays the movie when it is
 * purchased (or payments are off) and the preview otherwise, through VODActivity.preparePlayer.
 * The picture is drawn by the activity's video holder, which this header keeps laid over its
 * video area while the list scrolls (correctPlayerPosition); a tap on the playing video switches
 * full screen, which hides the activity's menu. While a cast session plays the video, the video
 * area holds cast controls that talk to VODActivity through the "cast_control_updates" broadcast
 * and show the position VODActivity sends on "cast_progress_updates".
 */
public class VODVideoView extends LinearLayout {

    /**
     * Intent actions for the cast broadcasts in both directions; both are kept inside this app's
     * package.
     */
    private static final String CAST_CONTROL = "cast_control_updates";
    private static final String CAST_PROGRESS = "cast_progress_updates";

    private final VODActivity mActivity;
    private final int mVideoWidth;
    private final int mVideoHeight;

    private VODVideoItem mItem;
    private View mMenu;
    private FrameLayout mVideoHolder;

    private final FrameLayout mVideoArea;
    private final ImageView mPoster;
    private final ImageView mPlayButton;
    private final ProgressBar mProgress;
    private final LinearLayout mCastControls;
    private final TextView mCastPosition;
    private final TextView mTitle;
    private final TextView mFacts;
    private final TextView mSummary;
    private final TextView mCredits;

    private boolean mPlaying = false;
    private boolean mFullScreen = false;
    /**
     * Starts true, so a header that is not playing resets when it leaves the window; startPlayback
     * clears it.
     */
    private boolean mDetachFromWindow = true;
    private BroadcastReceiver mCastProgressReceiver;

    public VODVideoView(VODActivity activity, int width) {
        super(activity);
        mActivity = activity;
        mVideoWidth = width;
        // Integer 16:9: a width of 1280 gives 720, and a width of 1000 gives 562.
        mVideoHeight = width * 9 / 16;
        setOrientation(VERTICAL);
        // AbsListView params, because the header is placed as a list item.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        mVideoArea = new FrameLayout(activity);
        mVideoArea.setBackgroundColor(Color.BLACK);
        addView(mVideoArea, new LayoutParams(LayoutParams.MATCH_PARENT, mVideoHeight));

        mPoster = new ImageView(activity);
        mPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mVideoArea.addView(mPoster, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mPlayButton = new ImageView(activity);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        mVideoArea.addView(mPlayButton, new FrameLayout.LayoutParams(dp(64), dp(64), Gravity.CENTER));

        mProgress = new ProgressBar(activity);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        mVideoArea.addView(mProgress, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));

        mCastControls = new LinearLayout(activity);
        mCastControls.setOrientation(HORIZONTAL);
        mCastControls.setGravity(Gravity.CENTER_VERTICAL);
        mCastControls.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        // Each button only broadcasts its action name as the doAction extra; what that action does
        // is up to the receiver in VODActivity.
        mCastControls.addView(castButton(android.R.drawable.ic_media_rew, "seekBackward"));
        mCastControls.addView(castButton(android.R.drawable.ic_media_pause, "play"));
        mCastControls.addView(castButton(android.R.drawable.ic_media_ff, "seekForward"));
        mCastPosition = newText(14);
        mCastControls.addView(mCastPosition);
        mCastControls.setVisibility(GONE);
        mVideoArea.addView(mCastControls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mTitle = newText(20);
        addView(mTitle);
        mFacts = newText(14);
        addView(mFacts);
        mSummary = newText(14);
        addView(mSummary);
        mCredits = newText(14);
        addView(mCredits);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView newText(int sizeSp) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setPadding(dp(12), dp(4), dp(12), dp(4));
        return text;
    }

    private View castButton(int icon, final String action) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setPadding(dp(8), dp(8), dp(8), dp(8));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent control = new Intent(CAST_CONTROL);
                // Setting the package limits delivery of the broadcast to this app.
                control.setPackage(getContext().getPackageName());
                control.putExtra("doAction", action);
                getContext().sendBroadcast(control);
            }
        });
        return button;
    }

    /**
     * The activity's menu, hidden while the video fills the screen.
     */
    public void setMenu(View menu) {
        mMenu = menu;
    }

    /**
     * The activity's container of the video surface; hidden while nothing plays.
     */
    public void setVideoHolder(FrameLayout holder) {
        mVideoHolder = holder;
        // Hidden until something plays; taps on it toggle full screen.
        mVideoHolder.setVisibility(GONE);
        mVideoHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!mFullScreen);
            }
        });
    }

    public void setVideoItem(VODVideoItem item) {
        // Resets the previous item's playback, cast receiver and state listener before the texts
        // change, so a reused header never leaves the old video over the new item.
        detachFromWindow();
        mItem = item;

        mTitle.setText(item.getTitle());
        mSummary.setText(item.getSummary());

        ArrayList<String> facts = new ArrayList<String>();
        VODVideoItem.Properties properties = item.getProperties();
        addFact(facts, properties.getYear());
        addFact(facts, properties.getDisplayRunTime());
        addFact(facts, properties.getCountryOfOrigin());
        if (properties.getGenres() != null) {
            for (VODVideoItem.Tag genre : properties.getGenres()) {
                addFact(facts, genre.getName());
            }
        }
        if (item.getParentalControl() != null) {
            addFact(facts, item.getParentalControl().getRating());
        }
        // Empty values are skipped, so a year, one genre and a rating give "year | genre | rating"
        // with no empty parts.
        mFacts.setText(TextUtils.join(" | ", facts));

        StringBuilder credits = new StringBuilder();
        if (item.getCredits() != null) {
            appendCredits(credits, L10N.getTarget("video/lbl_actors", "Actors"), item.getCredits().getActors());
            appendCredits(credits, L10N.getTarget("video/lbl_director", "Director"), item.getCredits().getDirectors());
            appendCredits(credits, L10N.getTarget("video/lbl_writer", "Writer"), item.getCredits().getWriters());
        }
        mCredits.setText(credits.toString());
        mCredits.setVisibility(credits.length() > 0 ? VISIBLE : GONE);

        // The poster URL is used when present, and the item's image URL is the fallback.
        String poster = item.getPosterUrl() != null ? item.getPosterUrl() : item.getImageUrl();
        UrlImageViewHelper.setUrlDrawable(mPoster, poster);
    }

    private static void addFact(ArrayList<String> facts, String fact) {
        if (!TextUtils.isEmpty(fact)) {
            facts.add(fact);
        }
    }

    private static void appendCredits(StringBuilder out, String label, ArrayList<VODVideoItem.Credit> credits) {
        if (credits == null || credits.isEmpty()) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (VODVideoItem.Credit credit : credits) {
            names.add(credit.getName());
        }
        // Each kind of credit goes on its own line, for example "Actors: A, B" then "Director: C";
        // kinds with no entries add no line.
        if (out.length() > 0) {
            out.append('\n');
        }
        out.append(label).append(": ").append(TextUtils.join(", ", names));
    }

    /**
     * Plays the video once the PIN, where the rating asks for one, is entered.
     */
    private void play() {
        if (mItem == null) {
            return;
        }
        // Only VISIBLE plays straight away; every other parent state asks for the PIN, and a
        // failed entry does nothing.
        if (mItem.getParentState() == ParentState.VISIBLE) {
            startPlayback();
            return;
        }
        mActivity.enterPin(3, new BaseActivity.PopupCallback() {
            @Override
            public void onSuccess() {
                startPlayback();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void startPlayback() {
        // isAvailable picks the full movie and otherwise the preview; an empty choice shows the
        // error and leaves the play button up.
        String url = mItem.isAvailable() ? mItem.getMovieUrl() : mItem.getPreviewUrl();
        if (TextUtils.isEmpty(url)) {
            mActivity.showError(L10N.getTarget("messages/lbl_error", "Error"),
                    L10N.getTarget("video/lbl_playback_error", "This video cannot be played."));
            return;
        }

        // mPlaying must be set before followCastSession below, because correctPlayerPosition does
        // nothing while it is false.
        mPlaying = true;
        // Scrolling the header out of sight must not stop the video.
        mDetachFromWindow = false;
        mPlayButton.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);

        // detachFromWindow passes null to this same method, which is how this listener is dropped.
        mActivity.addStateChangeListener(new VODActivity.StateChangeListener() {
            @Override
            public void onReady() {
                mProgress.setVisibility(GONE);
                mPoster.setVisibility(INVISIBLE);
                followCastSession();
            }

            @Override
            public void onBuffering() {
                mProgress.setVisibility(VISIBLE);
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onPreparing() {
                mProgress.setVisibility(VISIBLE);
            }

            @Override
            public void onEnded() {
                // At the end, the activity's player is released and the header goes back to the
                // poster and play button.
                mActivity.releasePlayer();
                detachFromWindow();
            }
        });

        followCastSession();
        // followCastSession runs first, so the holder or the cast controls are in place before the
        // player is prepared.
        mActivity.preparePlayer(true, url);
    }

    /**
     * While a cast session plays, the cast device plays: the cast controls show and the activity's
     * surface hides; otherwise the surface shows. Checked at play, on every position VODActivity
     * sends while a session plays the video (also one started during playback), and when the local
     * player is ready again, as it gets when a session ends.
     */
    private void followCastSession() {
        boolean casting = MainActivity.IS_CASTING;
        if (casting) {
            // Full screen ends first, so the menu comes back and the holder is not left filling
            // the screen while hidden.
            setFullScreen(false);
            mProgress.setVisibility(GONE);
        }
        mCastControls.setVisibility(casting ? VISIBLE : GONE);
        if (mVideoHolder != null) {
            mVideoHolder.setVisibility(casting ? GONE : VISIBLE);
            // With the holder hidden this returns at once; with it shown, it moves the holder over
            // the video area.
            correctPlayerPosition();
        }
        // Registered once per playback; later calls, including those made from the receiver
        // itself, find it already set. detachFromWindow unregisters it and clears the field.
        if (mCastProgressReceiver == null) {
            mCastProgressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    followCastSession();
                    long position = intent.getLongExtra("updateProgress", 0);
                    long seconds = position / 1000;
                    // Always hh:mm:ss with two-digit hours: 3725000 ms shows 01:02:05.
                    mCastPosition.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
                }
            };
            ContextCompat.registerReceiver(getContext(), mCastProgressReceiver, new IntentFilter(CAST_PROGRESS),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Lays the video holder over the video area again, after a layout change.
     */
    public void redraw() {
        // requestLayout only schedules a new layout, so correctPlayerPosition runs now with the
        // positions from the last layout.
        requestLayout();
        correctPlayerPosition();
    }

    /**
     * Keeps the video holder over the video area as the list scrolls; with the header out of the
     * list the holder moves out of sight, the video going on.
     */
    public void correctPlayerPosition() {
        // Only a visible holder of a playing video that is not full screen is moved; full screen
        // keeps MATCH_PARENT and zero translation.
        if (mVideoHolder == null || !mPlaying || mFullScreen || mVideoHolder.getVisibility() != VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams params = mVideoHolder.getLayoutParams();
        // Restores the area's size after full screen set MATCH_PARENT; params that already match
        // are not set again, which avoids an extra layout request.
        if (params.width != mVideoWidth || params.height != mVideoHeight) {
            params.width = mVideoWidth;
            params.height = mVideoHeight;
            mVideoHolder.setLayoutParams(params);
        }

        if (getParent() == null || !isAttachedToWindow()) {
            // Moves the holder up past its parent's top by its own height, out of view, without
            // stopping anything.
            mVideoHolder.setTranslationY(-mVideoHeight - mVideoHolder.getTop());
            return;
        }
        int[] area = new int[2];
        int[] holderParent = new int[2];
        // Both positions are window coordinates, so the translation is their difference minus the
        // holder's layout offset: an area at y 300, a holder parent at y 100 and a holder top of 0
        // give translationY 200.
        mVideoArea.getLocationInWindow(area);
        ((View) mVideoHolder.getParent()).getLocationInWindow(holderParent);
        mVideoHolder.setTranslationY(area[1] - holderParent[1] - mVideoHolder.getTop());
        mVideoHolder.setTranslationX(area[0] - holderParent[0] - mVideoHolder.getLeft());
    }

    private void setFullScreen(boolean fullScreen) {
        if (mVideoHolder == null || mFullScreen == fullScreen) {
            return;
        }
        // The flag changes before correctPlayerPosition below, which returns early while it is
        // true.
        mFullScreen = fullScreen;
        if (mMenu != null) {
            mMenu.setVisibility(fullScreen ? GONE : VISIBLE);
        }
        if (fullScreen) {
            // The holder fills its parent and drops the translation that kept it over the video
            // area.
            ViewGroup.LayoutParams params = mVideoHolder.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoHolder.setLayoutParams(params);
            mVideoHolder.setTranslationX(0);
            mVideoHolder.setTranslationY(0);
        } else {
            correctPlayerPosition();
        }
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Back leaves full screen first; it is not used otherwise.
     */
    public boolean backPress() {
        // Returning true tells the caller the press was used.
        if (mFullScreen) {
            setFullScreen(false);
            return true;
        }
        return false;
    }

    /**
     * Whether the header stops the video when it leaves the window: true when the list's content
     * is about to change, false while a video plays and the list only scrolls.
     */
    public void setDetachFromWindow(boolean detach) {
        mDetachFromWindow = detach;
    }

    /**
     * Takes the video off the screen: full screen ends, the holder hides and the poster and play
     * button come back. The player itself is the activity's to release.
     */
    public void detachFromWindow() {
        // Full screen ends before mPlaying is cleared, so the menu is shown again.
        setFullScreen(false);
        mPlaying = false;
        if (mVideoHolder != null) {
            mVideoHolder.setVisibility(GONE);
        }
        mPoster.setVisibility(VISIBLE);
        mPlayButton.setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mCastControls.setVisibility(GONE);
        if (mCastProgressReceiver != null) {
            // Cleared here so a later play registers a fresh receiver; the null check makes
            // repeated calls do nothing.
            getContext().unregisterReceiver(mCastProgressReceiver);
            mCastProgressReceiver = null;
        }
        // Drops this header's state listener from the activity.
        mActivity.addStateChangeListener(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After startPlayback has cleared the flag, leaving the window only repositions the
        // holder; with the flag set, by default or through setDetachFromWindow(true), the header
        // resets.
        if (mDetachFromWindow) {
            detachFromWindow();
        } else {
            correctPlayerPosition();
        }
    }
}
