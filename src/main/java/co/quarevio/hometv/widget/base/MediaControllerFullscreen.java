/*
 * A horizontal bar built in code: play/pause button, position text, a seek bar with SEEK_MAX
 * steps, length text and the full screen button. Two self-posted runnables drive it: one refreshes
 * the position and seek bar every PROGRESS_INTERVAL ms while shown, and the other hides the bar;
 * show restarts both and hide cancels both. The player is read on every refresh and may be null,
 * in which case the controls show zero and do nothing. The full screen button only reports to the
 * OnToggleListener, and the owner must call setFullScreen to flip what it reports next.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.quarevio.hometv.activity.ExoPlayerImpl;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Locale;

/**
 * Playback controls over a video: play / pause, a seek bar with the position and length, and a
 * button that asks for full screen or back. Once shown they hide again after SHOW_TIMEOUT ms
 * without use.
 */
public class MediaControllerFullscreen extends LinearLayout {

    /**
     * Told which way the user asked to go; neither call changes mFullScreen here.
     */
    public interface OnToggleListener {
        void onExpand();

        void onShrink();
    }

    private static final int SHOW_TIMEOUT = 3000;
    private static final int PROGRESS_INTERVAL = 1000;
    /**
     * Positions map to thousandths of the length, so a two-hour video moves in steps of 7.2 s.
     */
    private static final int SEEK_MAX = 1000;

    private ExoPlayerImpl mPlayer;
    private OnToggleListener mToggleListener;
    private boolean mFullScreen = false;
    private boolean mShowing = false;
    /**
     * True while the user holds the seek bar; it stops both hide and updateProgress, so neither
     * moves the bar under the finger.
     */
    private boolean mDragging = false;

    private ImageButton mPlayPause;
    private ImageButton mFullScreenButton;
    private SeekBar mSeekBar;
    private TextView mPosition;
    private TextView mDuration;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Re-posts itself only while mShowing is true, so hide, which clears mShowing and removes
     * pending posts, ends the chain.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mShowing) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaControllerFullscreen(Context context) {
        super(context);
        init(context);
    }

    public MediaControllerFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaControllerFullscreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));

        mPlayPause = new ImageButton(context);
        mPlayPause.setBackgroundColor(Color.TRANSPARENT);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // Flips whether the player plays when ready; then the icon follows the new
                    // state and the hide countdown starts over.
                    mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
                }
                updatePlayPause();
                show();
            }
        });
        addView(mPlayPause);

        mPosition = newTimeView(context);
        addView(mPosition);

        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null && mPlayer.getDuration() > 0) {
                    // Previews the target time while dragging, without seeking: for a 120000 ms
                    // video at progress 250 it shows 00:30.
                    mPosition.setText(format(mPlayer.getDuration() * progress / SEEK_MAX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // Cancels the hide so the bar stays up while dragging; show in onStopTrackingTouch
                // reschedules it.
                removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                if (mPlayer != null && mPlayer.getDuration() > 0) {
                    // Only the final drag position seeks; with an unknown or zero length nothing
                    // seeks, but the bar still reschedules its hide.
                    mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress() / SEEK_MAX);
                }
                show();
            }
        });
        // Zero width with weight 1 lets the seek bar take all the space the other four views
        // leave.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mDuration = newTimeView(context);
        addView(mDuration);

        mFullScreenButton = new ImageButton(context);
        mFullScreenButton.setBackgroundColor(Color.TRANSPARENT);
        mFullScreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        mFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToggleListener != null) {
                    if (mFullScreen) {
                        mToggleListener.onShrink();
                    } else {
                        mToggleListener.onExpand();
                    }
                }
                show();
            }
        });
        addView(mFullScreenButton);

        updatePlayPause();
        // Hidden until the first call to show.
        setVisibility(GONE);
    }

    private static TextView newTimeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        // The padding is in raw pixels, not dp.
        view.setPadding(8, 0, 8, 0);
        view.setText(format(0));
        return view;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mToggleListener = listener;
    }

    /**
     * Tells the controls whether the video now fills the screen, so the button offers the way
     * back.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        mFullScreenButton.setSelected(fullScreen);
    }

    public void setPlayer(ExoPlayerImpl player) {
        mPlayer = player;
        updatePlayPause();
        // A null player leaves the icon on play, and updateProgress returns without touching the
        // texts.
        updateProgress();
    }

    public void show() {
        mShowing = true;
        setVisibility(VISIBLE);
        // bringToFront raises the bar above its siblings, including those added later, so it stays
        // on top of the video.
        bringToFront();
        updatePlayPause();
        // Removing before posting keeps only one progress chain and one hide timer running,
        // however often show is called.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        // A hide timer that fires mid-drag is ignored; the bar stays until the drag ends and show
        // schedules a fresh hide.
        if (mDragging) {
            return;
        }
        mShowing = false;
        removeCallbacks(mHideRunnable);
        removeCallbacks(mProgressRunnable);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    private void updatePlayPause() {
        boolean playing = mPlayer != null && mPlayer.getPlayWhenReady();
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        if (mPlayer == null || mDragging) {
            return;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        mPosition.setText(format(position));
        // An unknown or non-positive length blanks the length text and parks the bar at 0, which
        // also avoids dividing by zero.
        if (duration == ExoPlayer.UNKNOWN_TIME || duration <= 0) {
            mDuration.setText("--:--");
            mSeekBar.setProgress(0);
        } else {
            mDuration.setText(format(duration));
            // Multiplying before dividing keeps precision in long arithmetic: 30000 of 120000 ms
            // gives 250 of 1000.
            mSeekBar.setProgress((int) (SEEK_MAX * position / duration));
        }
    }

    /**
     * Drops the milliseconds. Under an hour the result is mm:ss, so 59999 ms is 00:59; from an
     * hour on it is h:mm:ss, so 3725000 ms is 1:02:05.
     */
    private static String format(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
