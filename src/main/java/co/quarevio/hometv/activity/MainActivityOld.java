/*
 * Plays live and catch-up TV full screen. A SurfaceView is added to the video frame, and once its
 * surface exists each stream is opened through a DroidMediaPlayer whose callbacks go to a fresh
 * DroidPlayerAdapter. The current and previous stream URL, channel id, logo and aspect ratio are
 * static, so setStreamUrl can prepare a stream before the activity starts and startPrevious can
 * switch back. Catch-up is a delay in seconds added to the stream URL and tracked by timeInPast
 * and catchupData. Four drawers open by gestures, with mActiveDrawer naming the open one and
 * DrawerManager chaining a close into the next open.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.ProgrammesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.Item;
import co.quarevio.hometv.davor.MyListAdapter;
import co.quarevio.hometv.davor.MyListItem;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.davor.ScrollingListView;
import co.quarevio.hometv.debug.ViewServer;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.DroidMediaPlayer;
import co.quarevio.hometv.player.ErrorDescription;
import co.quarevio.hometv.player.IMediaPlayer;
import co.quarevio.hometv.player.PlaybackError;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.PopupLayout;
import co.quarevio.hometv.widget.PullToRefreshListView;
import co.quarevio.hometv.widget.UpNextListView;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.Shelf;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.TwoStepDrawer;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Gestures reach the onSwipe, onTap and onLongPress overrides from the supertype, and the
 * DrawerManager and PlayerActivity interfaces let other code query and close the active drawer and
 * read the selected player name.
 */
public class MainActivityOld extends TouchActivity implements co.quarevio.hometv.activity.DrawerManager,
        ClientProperties.PlayerActivity {

    public static final String LOG_TAG = "MobileTV";
    public static final String TAG = LOG_TAG + "MainActivityOld";

    /**
     * Row of the playing channel in the channel list, including the list's fromTop offset. The
     * left drawer scrolls to this row when it starts opening, finishes opening and closes.
     */
    private int channelPosition;

    /**
     * Programme being watched from the past. Non-null means catch-up mode for isCatchup, the
     * programmes list and the completion listener. It is static, so it outlives one activity
     * instance until resetCatchupData clears it.
     */
    private static ProgrammeItem catchupData;
    /**
     * Last video size reported by onVideoSizeChanged. resizeVideoSize overwrites Width with a
     * width derived from Height and the aspect ratio, so after a resize Width no longer holds the
     * decoder's value.
     */
    private Integer Height;
    private Integer Width;

    /**
     * True while an error or lag popup is on screen. It blocks a second popup and makes
     * doPreparation skip starting playback. Both popup callbacks clear it.
     */
    private boolean errorShown = false;
    /**
     * Set by enlargeVideoSize and cleared by resetVideoSize. While set, onVideoSizeChanged records
     * the new size but leaves the enlarged layout alone.
     */
    private boolean isFullscreen = false;

    /**
     * Day lists taken from the channel's programmesMap by initProgrammesListForChannel. The
     * pull-to-refresh listener reads todayProgrammes later, so it must stay in step with the
     * channel last shown.
     */
    private SafeList<ProgrammeItem> todayProgrammes;
    private SafeList<ProgrammeItem> tomorrowProgrammes;

    private final Func func = new Func();
    private ScreenInfo screenInfo;
    private int screenWidth;
    private int screenHeight;
    private boolean useHierarchyViewer = false;


    public IMediaPlayer mMediaPlayer = (IMediaPlayer) null;
    /**
     * Value handed out by getPlayer. onCreate overwrites it between its two
     * ClientProperties.obtain calls, so the second call sees the new value.
     */
    private String mSelectedMediaPlayer = "mMediaPlayer";  // default
    private SurfaceView mSurfaceView = (SurfaceView) null;
    private SurfaceHolder mSurfaceHolder = (SurfaceHolder) null;
    private FrameLayout mVideoFrame = null;
    /**
     * Current channel id. Each of the static current/previous pairs below is rotated together by
     * setStreamUrl.
     */
    private static long mChannelId;
    /**
     * Previous channel id. onCreate sets it to -1 and the other previous values to null or -1, so
     * a fresh screen has no channel to go back to.
     */
    private static long mChannelIdOld;

    private static float mChannelAspectRatio;
    private static float mChannelAspectRatioOld;

    /**
     * Stream URL that openVideo hands to the player. In catch-up it carries the chunk_time and
     * delay query parameters.
     */
    private static String sStreamUrl;
    /**
     * URL before the last change, used by startPrevious. It only changes when a different URL
     * replaces a non-null one.
     */
    private static String sStreamUrlOld;

    private static String mLogoUrl;
    private static String mLogoUrlOld;

    // surface margins saved before the video is enlarged
    private static ViewGroup.MarginLayoutParams origVideoMargins;

    /**
     * Error view in the layout. Every openVideo call hides it before preparing the new stream.
     */
    private View mVideoErrorOverlay;

    private Drawer mLeftDrawer;
    private Drawer mTopDrawer;
    private Drawer mBottomDrawer;
    private TwoStepDrawer mBottomDrawerComposition;
    private Drawer mRightDrawer;
    private Drawer mActiveDrawer;
    private ScrollingListView mChannelList;
    private MyListAdapter mChannelListAdapter;

    /**
     * Single chaining listener added to all four drawers. setNextDrawer(x).closeActive() closes
     * whatever is open and opens x once the close finishes.
     */
    private DrawerManager drawerOpener = new DrawerManager();
    private MenuDrawerListener mMenuManager;
    private DroidPlayerAdapter mpAdapter;

    /**
     * True when playback was stopped by the pause button, the mobile-data pause, catch-up
     * completion or an error. restartVideo will not resume while it is set, and initQuickLook then
     * leaves the progress bar where it was.
     */
    private boolean videoIsPaused = false;
    private boolean favoriteUpdating = false;
    private LinearLayout mCredits;
    public static boolean emptyCredits = true;
    public static boolean filledCredits;
    private ProgrammeItem mProgramme;
    private View progress;
    /**
     * Touch-overlay state for the channel list: a copy of the down event, its x position, and
     * whether the gesture became a horizontal swipe.
     */
    private MotionEvent touched;
    private float firstX;
    private boolean swiping = false;
    private View more;
    /**
     * Static, so it holds across instances. It is true from onCreate until onStop, and onStart
     * re-runs onCreate when it is false.
     */
    private static boolean created;
    /**
     * Epoch seconds at which the pause button paused playback. It is 0 when that button did not
     * cause the pause.
     */
    private static long pausedAt;
    /**
     * Seconds behind live for the current stream. 0 means live. It becomes the delay URL parameter
     * and picks which programme the quick-look shelf shows.
     */
    private static long timeInPast;
    /**
     * Surface layout params captured on the first enlargeVideoSize and reused on later calls.
     */
    private android.view.ViewGroup.MarginLayoutParams surfaceParamas;
    /**
     * Player controls found only by initHRTApp, so they are null with the other layout. Most uses
     * check pause, startOver and backToLive for null first.
     */
    ImageView favorite, pause, startOver, backToLive;

    // reports a playback error when the stream does not start in time
    private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000L).setAction(new Runnable() {
        @Override
        public void run() {
            // Passes code 0, so errorOccured logs no error code and goes straight to the retry
            // popup.
            errorOccured();
        }
    });

    private Handler handler = new Handler();
    /**
     * Collapses the bottom drawer and shelf unless the activity is finishing, then removes any
     * further posts of itself. onDestroy also removes it from the handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            mBottomDrawerComposition.closeAll();
            handler.removeCallbacks(this);
        }
    };

    /**
     * Returns the static catch-up state to live: no programme, no pause time, no delay. The
     * back-to-live button exists only after initHRTApp, hence the null check.
     */
    private void resetCatchupData() {
        catchupData = null;
        pausedAt = 0;
        timeInPast = 0;
        if (backToLive != null) backToLive.setVisibility(View.INVISIBLE);
    }

    /**
     * Plays a past programme from its start. Items without a channel are ignored. The delay is the
     * programme's age: if it started at 1000 and now is 4600, timeInPast is 3600 and the URL gets
     * chunk_time=4600 and delay=3600. It then runs the same overlay, open, quick-look and
     * programme-list steps as startStream.
     */
    public void startProgrammeItem(ProgrammeItem programmeItem) {

        if (programmeItem.channel == null) {
            return;
        }
        resetCatchupData();

        Channel current = programmeItem.channel;
        timeInPast = (System.currentTimeMillis() / 1000L - programmeItem.start);

        setStreamUrl(current.streamUrl + "&chunk_time=" + (System.currentTimeMillis() / 1000L) + "&delay=" + timeInPast, current.id, current.getLogoUrl(), current.getAspectRatio());
        if (backToLive != null) backToLive.setVisibility(View.VISIBLE);
        // Makes the next play press after a pause count from a new pause time and not from an
        // earlier one.
        pausedAt = 0;

        catchupData = programmeItem;
        showOverlay(current.getLogoUrl());

        // checkSubscription only calls openVideo, so this is the point where the new URL starts
        // loading.
        checkSubscription();

        initQuickLook();
        initProgrammesListForChannel(current.id);

    }

    /**
     * Switches to the live stream of a channel from EPGData.channelMap. An unknown id does
     * nothing. Catch-up state is cleared first, so the quick-look shelf shows the programme on air
     * now.
     */
    public void startStreamByChannelId(long id) {

        Channel current = EPGData.channelMap.get(id);
        if (current == null) {
            return;
        }

        resetCatchupData();
        startStream(current.streamUrl, id, current.getLogoUrl(), current.getAspectRatio());
    }


    /**
     * Switches to a delayed stream of a channel. Unlike the one-argument form it leaves
     * catchupData and the static timeInPast as they are, so callers such as pause-resume and the
     * seek bar set them before calling.
     */
    public void startStreamByChannelId(long id, long timeInPast) {

        Channel current = EPGData.channelMap.get(id);
        if (current == null) {
            return;
        }

        backToLive.setVisibility(View.VISIBLE);
        startStream(current.streamUrl + "&chunk_time=" + (System.currentTimeMillis() / 1000L) + "&delay=" + timeInPast, id, current.getLogoUrl(), current.getAspectRatio());
    }


    /**
     * Stores stream state without opening anything. The old values move to the previous fields
     * only when a different URL replaces a non-null one, so setting the same URL twice keeps the
     * earlier previous channel. origVideoMargins is cleared because saved margins belong to the
     * old stream.
     */
    public static String setStreamUrl(String newStreamUrl, long channelId, String logoUrl, float aspectRatio) {

        if (sStreamUrl != null && !sStreamUrl.equals(newStreamUrl)) {
            sStreamUrlOld = sStreamUrl;
            mLogoUrlOld = mLogoUrl;
            mChannelIdOld = mChannelId;
            mChannelAspectRatioOld = mChannelAspectRatio;
        }

        sStreamUrl = newStreamUrl;
        mLogoUrl = logoUrl;
        mChannelId = channelId;
        mChannelAspectRatio = aspectRatio;
        origVideoMargins = null;

        return sStreamUrl;

    }

    /**
     * Static form of startProgrammeItem that only prepares the URL and catch-up state. openVideo
     * reads sStreamUrl later. The channel is not checked for null here.
     */
    public static void setStreamCatchupStreamUrl(ProgrammeItem programmeItem) {

        Channel current = programmeItem.channel;
        timeInPast = (System.currentTimeMillis() / 1000L - programmeItem.start);

        setStreamUrl(current.streamUrl + "&chunk_time=" + (System.currentTimeMillis() / 1000L) + "&delay=" + timeInPast, current.id, current.getLogoUrl(), current.getAspectRatio());
        catchupData = programmeItem;
    }


    /**
     * Goes back to the stream played before the current one. With no previous URL, an empty one,
     * or one equal to the current URL, it opens the home activity instead.
     */
    public void startPrevious() {

        if (sStreamUrlOld == null ||
                sStreamUrl.equals(sStreamUrlOld) ||
                "".equals(sStreamUrlOld)
                ) {

            startActivity(new Intent(App.getContext(), App.getHomeActivityClass()));
            return;

        } else {
            startStream(sStreamUrlOld, mChannelIdOld, mLogoUrlOld, mChannelAspectRatioOld);
        }
    }

    public static String getStreamUrl() {
        return sStreamUrl;
    }

    public static long getChannelId() {
        return mChannelId;
    }

    public static String getChannelLogo() {
        return mLogoUrl;
    }

    /**
     * The parameters shadow the static fields of the same names, so these lines use the caller's
     * values. State is stored first, then the loader with the new logo is shown, the player
     * reopened, and the shelf and programmes list rebuilt for the channel.
     */
    public void startStream(String sStreamUrl, long mChannelId, String mLogoUrl, float mChannelAspectratio) {

        setStreamUrl(sStreamUrl, mChannelId, mLogoUrl, mChannelAspectratio);
        showOverlay(mLogoUrl);
        checkSubscription();

        initQuickLook();
        initProgrammesListForChannel(mChannelId);

    }

    @Override
    public void setActiveDrawer(Drawer drawer) {
        this.mActiveDrawer = drawer;
    }

    @Override
    public Drawer getActiveDrawer() {
        return mActiveDrawer;
    }

    /**
     * The bottom drawer is closed through its TwoStepDrawer composition so its shelf collapses
     * with it. Any other open drawer is closed directly.
     */
    @Override
    public void closeActiveDrawer() {
        if (mActiveDrawer == mBottomDrawer) {
            mBottomDrawerComposition.closeAll();
        } else if (mActiveDrawer != null) {
            mActiveDrawer.close();
        }
    }

    @Override
    public String getPlayer() {
        return mSelectedMediaPlayer;
    }

    /**
     * Returns true to consume the menu key only once initDrawers has created the menu manager.
     */
    @Override
    public boolean onMenuKeyPressed() {
        if (mMenuManager != null) {
            mMenuManager.postToggle();
            return true;
        } else {
            return false;
        }
    }

    public boolean isCatchup() {

        if (catchupData != null)
            return true;
        else
            return false;
    }

    /**
     * Swipe right: collapse an open bottom shelf, then open the left drawer if none is open. If
     * the right drawer is open it is closed, so the swipe backs out. Any other drawer is closed
     * and the left one opened once the close finishes. With the left drawer already open nothing
     * more happens.
     */
    @Override
    public boolean onSwipeRight() {

        if (mBottomDrawerComposition.isShelfClosed() == false) {
            mBottomDrawerComposition.closeAll();
        }

        if (mActiveDrawer == null) {
            mLeftDrawer.open();
        } else if (mRightDrawer == mActiveDrawer) {
            mRightDrawer.close();
        } else if (mLeftDrawer != mActiveDrawer) {
            drawerOpener.setNextDrawer(mLeftDrawer).closeActive();
        }

        return true;
    }

    /**
     * Mirror of onSwipeRight: opens the right drawer, backs out of the left one, or chains from
     * any other drawer to the right one.
     */
    @Override
    public boolean onSwipeLeft() {

        if (mBottomDrawerComposition.isShelfClosed() == false) {
            mBottomDrawerComposition.closeAll();
        }

        if (mActiveDrawer == null) {
            mRightDrawer.open();
        } else if (mLeftDrawer == mActiveDrawer) {
            mLeftDrawer.close();
        } else if (mRightDrawer != mActiveDrawer) {
            drawerOpener.setNextDrawer(mRightDrawer).closeActive();
        }

        return true;
    }

    /**
     * Swipe up: with nothing open it opens the bottom drawer. With the bottom drawer fully open it
     * forces its shelf open as the second step. It closes the top drawer, and from the left or
     * right drawer it chains to the bottom one.
     */
    @Override
    public boolean onSwipeUp() {

        if (mActiveDrawer == null) {
            mBottomDrawerComposition.openDrawer();
        } else if (mBottomDrawer == mActiveDrawer) {
            if (mBottomDrawer.getState() == Drawer.State.OPEN) {
                mBottomDrawerComposition.forceOpenShelf();
            }
        } else if (mTopDrawer == mActiveDrawer) {
            mTopDrawer.close();
        } else if (mActiveDrawer != mBottomDrawer) {
            drawerOpener.setNextDrawer(mBottomDrawer).closeActive();
        }

        return true;
    }

    /**
     * Swipe down: opens the top drawer when none is open, collapses the bottom drawer and shelf,
     * or chains from a side drawer to the top one.
     */
    @Override
    public boolean onSwipeDown() {

        if (mActiveDrawer == null) {
            mTopDrawer.open();
        } else if (mBottomDrawer == mActiveDrawer) {
            mBottomDrawerComposition.closeAll();
        } else if (mActiveDrawer != mTopDrawer) {
            drawerOpener.setNextDrawer(mTopDrawer).closeActive();
        }

        return true;
    }

    /**
     * A tap opens the bottom drawer when nothing is open and otherwise closes the open one. A
     * NullPointerException from these drawer calls is printed and the tap still reports handled.
     */
    @Override
    public boolean onTap() {
        try {
            if (mActiveDrawer == null) {
                mBottomDrawerComposition.openDrawer();
            } else {
                closeActiveDrawer();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Called when the activity starts. This is where most initialization should
     * go: calling setContentView(int) to inflate the activity's UI, using
     * findViewById(int) to programmatically interact with widgets in the UI,
     * calling managedQuery(android.net.Uri, String[], String, String[],
     * String) to retrieve cursors for data being displayed, etc.
     * <p>
     * You can call finish() from within this function, in which case
     * onDestroy() will be immediately called after onCreate() without any of
     * the rest of the activity lifecycle (onStart(), onResume(), onPause(),
     * etc) executing.
     * <p>
     * <em>Derived classes must call through to the super class's
     * implementation of this method. If they do not, an exception will be
     * thrown.</em>
     *
     * @param savedInstanceState If the activity is being re-initialized after previously
     *                           being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note:
     *                           Otherwise it is null.</b>
     * @see #onStart()
     * @see #onSaveInstanceState(Bundle)
     * @see #onPause()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else, so onStart sees the instance as built even if setup below
        // returns early.
        created = true;
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Opening player with streamUrl = "
                + sStreamUrl);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // A new player screen starts with no previous channel, so startPrevious goes to the home
        // activity until a second stream is played.
        sStreamUrlOld = null;
        mLogoUrlOld = null;
        mChannelIdOld = -1;
        mChannelAspectRatioOld = -1;

        Log.i(TAG, "Hidding system bar...");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // The App.Type.HRT layout carries the extra player controls that initHRTApp wires below.
        if (App.getCurrentType() == App.Type.HRT) {
            setContentView(R.layout.hrt_video);
        } else {
            setContentView(R.layout.video);
        }

        TextView title = (TextView) findViewById(R.id.menu_caption);
        if (title != null)
            title.setText(L10N.getTarget("video/lbl_title", "Kanali"));

        mVideoErrorOverlay = findViewById(R.id.error_overlay);

        // The loader view is inflated only once. showOverlay then shows it with the current logo
        // while the stream prepares.
        if (mOverlay == null) {
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation,
                    null);
        }

        showOverlay(mLogoUrl);

        if (App.getCurrentType() == App.Type.HRT) {
            initHRTApp();
        }

        // The drawers must exist before initProgrammesListForChannel, which looks up the upcoming
        // list inside mRightDrawer.
        initChannelList();
        initDrawers();

        initProgrammesListForChannel(getChannelId());
        initQuickLook();

        func.determineSQLiteVersion();

        // Reports the player signature and version and the screen size, density and DPI to the
        // debug log.
        final ClientProperties p = ClientProperties.obtain(this);
        Log.d(TAG, p.getMediaPlayerSignature());
        Log.d(TAG, p.getMediaPlayerVersion());
        Log.d(TAG, p.getScreenInfo().toString());
        Log.d(TAG, String.valueOf(p.getScreenInfo().getDensity()));
        Log.d(TAG, String.valueOf(p.getScreenInfo().getDPI()));
        p.getDeviceInfo();

        mSelectedMediaPlayer = "mMediaPlayer2";

        final ClientProperties p2 = ClientProperties.obtain(this);
        Log.d(TAG, p2.getMediaPlayerSignature());
        Log.d(TAG, p2.getMediaPlayerVersion());

        // The data3g preference (default false) decides whether playback may start over mobile
        // data.
        boolean allow3G = App.getStorage().readBoolean("data3g", false);

        // Wi-Fi or other connections play at once. Mobile data plays only with the preference set.
        // No connection, or mobile data without permission, shows a popup whose close goes back.
        // startPlayback only adds the surface: the stream opens later in surfaceCreated.
        Network.ConnectionStatus cs = Network.getConnectionStatus(this);
        if (cs.equals(
                Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
            if (allow3G) {
                startPlayback();
            } else {
                showError(
                        L10N.getTarget(
                                "messages/lbl_warning"),
                        L10N.getTarget(
                                "messages/lbl_popup_3g_disabled",
                                "Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
                        new BaseActivity.ErrorPopupCallback() {

                            @Override
                            public void onClose() {
                                performActionBack();
                            }
                        });
            }
        } else if (cs.equals(Network.ConnectionStatus.NO_CONNECTION)) {
            showError(
                    L10N.getTarget("messages/lbl_warning"),
                    L10N.getTarget(
                            "messages/lbl_error_no_internet_connection"),
                    new BaseActivity.ErrorPopupCallback() {

                        @Override
                        public void onClose() {
                            performActionBack();
                        }
                    });


        } else {
            startPlayback();
        }

        // Without mobile-data permission the activity watches for a switch to mobile data during
        // playback. The callback work is posted with runOnUiThread so the player and views are
        // touched on the UI thread.
        if (!allow3G) {

            Network.setConnectionStatusListener(this,
                    new Network.ConnectionStatusListener() {
                        @Override
                        public void onStatusChanged(
                                final Network.ConnectionStatus oldConnectionStatus,
                                final Network.ConnectionStatus newConnectionStatus,
                                final String extraInfo) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.i(TAG,
                                            "Network status changed from ["
                                                    + oldConnectionStatus
                                                    + "] to ["
                                                    + newConnectionStatus
                                                    + "], extraInfo = "
                                                    + extraInfo);
                                    if (newConnectionStatus
                                            .equals(Network.ConnectionStatus
                                                    .MOBILE_DATA_CONNECTION)) {

                                        // pausedAt is left at 0 here, so a later press of the play
                                        // button reopens the stream and does not shift the delay.
                                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                            mMediaPlayer.pause();

                                            if (pause != null) {
                                                pause.setImageResource(R.drawable.channel_play);
                                                videoIsPaused = true;
                                            }

                                        }
                                        showError(
                                                L10N.getTarget(
                                                        "messages/lbl_warning"),
                                                L10N.getTarget(
                                                        "messages/lbl_popup_3g_disabled",
                                                        "Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
                                                new BaseActivity.ErrorPopupCallback() {

                                                    @Override
                                                    public void onClose() {
                                                        performActionBack();
                                                    }
                                                });

                                    }

                                }
                            });
                        }
                    });
        }

        // ViewServer window registration for layout inspection runs only when useHierarchyViewer
        // is true, and the field starts false.
        if (useHierarchyViewer) {
            ViewServer.get(this).addWindow(this);
        }

        // Screen size is cached for enlargeVideoSize. resizeVideoSize reads screenInfo afresh.
        screenInfo = new ScreenInfo(getWindowManager().getDefaultDisplay());

        screenWidth = screenInfo.getWidth();
        screenHeight = screenInfo.getHeight();
    }

    /**
     * Finds the App.Type.HRT player controls and wires start-over, pause/play and back-to-live.
     * Back-to-live is visible only in catch-up. Called only for that app type, so the control
     * fields stay null otherwise.
     */
    private void initHRTApp() {

        more = findViewById(R.id.more);
        startOver = (ImageView) findViewById(R.id.start_over);
        pause = (ImageView) findViewById(R.id.pause);
        backToLive = (ImageView) findViewById(R.id.live);

        backToLive.setVisibility(isCatchup() ? View.VISIBLE : View.INVISIBLE);
        if (favorite != null && EPGData.favoriteList.contains(getChannelId()))
            favorite.setImageResource(R.drawable.live_screen_favorite);

        // Start-over does nothing before a player exists. In catch-up it replays catchupData from
        // its start. Live, it replays the programme the quick-look shelf last showed (mProgramme).
        startOver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mMediaPlayer == null) {
                    return;
                }

                backToLive.setVisibility(View.VISIBLE);

                if (isCatchup()) {
                    startProgrammeItem(catchupData);
                } else {
                    if (mProgramme != null)
                        startProgrammeItem(mProgramme);
                }

            }
        });

        // Pause records the pause time and stops the player. Resume adds the paused span to the
        // delay and restarts the channel with it. Example: live, paused at 1000, resumed at 1090,
        // so timeInPast becomes 90 and the stream restarts 90 seconds behind live, where it was
        // paused.
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mMediaPlayer != null) {

                    if (videoIsPaused == false) { // playing

                        videoIsPaused = true;
                        backToLive.setVisibility(View.VISIBLE);

                        pausedAt = System.currentTimeMillis() / 1000L;
                        mMediaPlayer.pause();
                        pause.setImageResource(R.drawable.channel_play);
                    } else { // paused

                        videoIsPaused = false;

                        // A zero pausedAt means this pause did not come from this button, such as
                        // the data-switch pause, so the stream is just reopened.
                        pause.setImageResource(R.drawable.channel_pause);

                        if (pausedAt == 0) {
                            openVideo();
                            return;
                        }

                        // The span is added to any existing delay, so pausing a catch-up stream
                        // that is 3600 s behind for 60 s gives 3660.
                        timeInPast = timeInPast + (System.currentTimeMillis() / 1000L - pausedAt);
                        startStreamByChannelId(getChannelId(), timeInPast);

                    }
                }

            }
        });

        //start stream on live
        backToLive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back-to-live drops all catch-up and pause state before restarting the channel
                // without a delay.
                resetCatchupData();
                videoIsPaused = false;

                startStreamByChannelId(getChannelId());
            }
        });

    }

    /**
     * Rebuilds the upcoming-programmes list in the right drawer for a channel. It makes one NEXT
     * UP section of programmes not yet started, plus tomorrow's early ones, and skips hidden
     * programmes or channels. In catch-up it puts sections for the catch-up days above it. Pulling
     * the list adds earlier days at the top.
     */
    private void initProgrammesListForChannel(final long channelId) {

        final Day today = Utilities.getTodaysDay();
        final Day tomorrow = today.getNextDay();

        final UpNextListView programmesList = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);
        // The list is emptied and its day counter reset before the early returns, so a channel
        // with no data shows an empty list and not the previous channel's.
        programmesList.setAdapter(null);
        programmesList.resetDays();

        programmesList.setTextPullToRefresh(L10N.getTarget("video/lbl_pull_to_load", "Pull to load previous day"));
        programmesList.setTextReleaseToRefresh(L10N.getTarget("video/lbl_release_to_load", "Release to load previous day"));
        programmesList.setTextRefreshing(L10N.getTarget("video/lbl_loading_epg", "Loading..."));

        if (EPGData.channelMap == null) {
            return;
        }

        final Channel channel = EPGData.channelMap.get(channelId);

        if (channel == null) {
            return;
        }

        programmesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (channel.isCatchupEnabled() == true) {
                    return;
                }

                if (parent == null) {
                    return;
                }

                final ProgrammeItem p = (ProgrammeItem) parent.getItemAtPosition(position + 1);

                if (p == null) {
                    return;
                }

                // Only programmes that have already ended and carry a database id are started as
                // catch-up. Choosing one also closes the drawer.
                if (p.stop <= System.currentTimeMillis() / 1000L && p.dbId != 0) {

                    startProgrammeItem(p);
                    closeActiveDrawer();
                }

            }
        });

        // The casts are unchecked. Both lists come from the channel's day map, keyed by Day.
        LinkedHashMap<Day, SafeList<ProgrammeItem>> map = channel.programmesMap;
        todayProgrammes = (SafeList<ProgrammeItem>) map.get(today);
        tomorrowProgrammes = (SafeList<ProgrammeItem>) map.get(tomorrow);

        final SafeList<String> tempHeader = new SafeList<String>();
        final SafeList<SafeList<ProgrammeItem>> tempItems = new SafeList<SafeList<ProgrammeItem>>();
        final SafeList<ProgrammeItem> filteredListOfProgrammeItems = new SafeList<ProgrammeItem>();

        final long currentTime = System.currentTimeMillis() / 1000L;

        for (ProgrammeItem p : todayProgrammes) {

            if (p.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN) {

                // Only programmes starting now or later are kept, so the one on air now is left
                // out of NEXT UP.
                if (p.start >= currentTime) {
                    filteredListOfProgrammeItems.add(p);

                }
            }
        }

        // last programme of today
        ProgrammeItem currentPlaying = (ProgrammeItem) todayProgrammes
                .safeGet(todayProgrammes.size() - 1);

        if (currentPlaying == null) {
            return;
        }

        // When the channel's today list has no first programme, the method also needs at least one
        // upcoming item, or it stops here.
        if (Utilities.getFirstProgrammeItem(EPGData.channelMap.get(channelId).todayProgrammes) == null) {

            if (filteredListOfProgrammeItems.size() == 0) {
                return;
            }

            if ((ProgrammeItem) filteredListOfProgrammeItems.get(0) == null) {
                return;
            }
        }

        String[] parsed = Utilities.getLocalTime(System.currentTimeMillis(),
                "HH:mm").split(":");

        // Current local hour, compared with the start hours of tomorrow's programmes below.
        int currentHours = Integer.parseInt(parsed[0]);

        for (ProgrammeItem p : tomorrowProgrammes) {

            if (p.start >= currentPlaying.stop && p.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN) {

                parsed = Utilities.getLocalTime(p.start, "HH:mm")
                        .split(":");

                final int hours = Integer.parseInt(parsed[0]);
                final int minutes = Integer.parseInt(parsed[1]);

                // Tomorrow's visible programmes that start after today's last one are added until
                // one starts at a later hour than now or after 06:00. Example: at 22:00, items at
                // 00:30 and 05:45 are added and one at 06:15 stops the loop.
                if (hours > currentHours
                        || (hours == 6 && minutes > 0)
                        || hours > 6) {
                    break;
                } else {
                    filteredListOfProgrammeItems.add(p);
                }
            }
        }

        // NEXT UP is the first and only section until catch-up or refresh adds earlier days at
        // index 0.
        tempItems.add(filteredListOfProgrammeItems);
        tempHeader.add(L10N.getTarget("video/lbl_next", "NEXT UP"));

        final ProgrammesAdapter programmesAdapter = new ProgrammesAdapter(
                MainActivityOld.this, tempHeader, tempItems,
                isCatchup());

        // Both branches set the same adapter. The catch-up branch then adds day sections and moves
        // the list's day position.
        if (!isCatchup()) {
            programmesList.setAdapter(programmesAdapter);
            programmesAdapter.notifyDataSetChanged();
        } else {

            programmesList.setAdapter(programmesAdapter);

            SafeList<ProgrammeItem> result = new SafeList<ProgrammeItem>();
            Day currentDay = Utilities.getDayOfCatchupProgrammeItem(
                    channel.programmesMap, catchupData);

            if (currentDay != null) {

                // Stores the catch-up programme's day number so later pulls know where to
                // continue.
                programmesList.currentDay = currentDay.getDayNumber();

                // If activity run with catchup programme
                ArrayList<Day> catchupDays = currentDay.getNextDaysCatchup(channel.programmesMap);
                // Reversing and then inserting each day at index 0 keeps the days in their
                // original order above NEXT UP. Example: days A,B,C become C,B,A and are inserted
                // one by one at the top, giving A,B,C,NEXT UP.
                Collections.reverse(catchupDays);

                for (Day d : catchupDays) {

                    final SafeList<ProgrammeItem> filteredListOfCatchupProgrammeItems = new SafeList<ProgrammeItem>();
                    final SafeList<ProgrammeItem> itemsFromTodayAndEarlier = channel.programmesMap
                            .get(d);

                    final long currentTime2 = System.currentTimeMillis() / 1000L;

                    for (ProgrammeItem p : itemsFromTodayAndEarlier) {
                        // Stops at the first programme not yet started, taking the day list to be
                        // in start order.
                        if (p.start > currentTime2) {
                            break;
                        }

                        filteredListOfCatchupProgrammeItems.add(p);
                    }

                    tempHeader.add(0, d.label());
                    tempItems.add(0, filteredListOfCatchupProgrammeItems);

                    programmesAdapter.notifyDataSetChanged();
                }

                if (currentDay == Utilities.getTodaysDay()) {
                    programmesList.setNewDay(0);
                } else {
                    programmesList.setNewDay();
                }

            }

        }

        // Pull-to-refresh adds one earlier section each time. When the day counter is 2 and not in
        // catch-up, it adds today's programmes that started before the list was built, under
        // Today. Otherwise it loads the day from getPreviousDay. Every section goes in at index 0,
        // so older days stack above newer ones.
        programmesList
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        if (!isCatchup()) {
                            if (programmesList.getCurrentDay() == 2) {

                                final SafeList<ProgrammeItem> filteredListOfTodayProgrammeItems = new SafeList<ProgrammeItem>();

                                for (ProgrammeItem p : todayProgrammes) {

                                    if (p.getParentState() != ParentState.HIDDEN
                                            && channel.getParentState() != ParentState.HIDDEN) {

                                        // currentTime is the value taken when the list was built,
                                        // not at refresh time. The loop stops at the first later
                                        // programme, taking the list to be in start order.
                                        if (p.start < currentTime) {
                                            filteredListOfTodayProgrammeItems
                                                    .add(p);
                                        } else {
                                            break;
                                        }
                                    }
                                }

                                programmesList.setNewDay();
                                tempHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
                                tempItems.add(0, filteredListOfTodayProgrammeItems);
                                programmesAdapter.notifyDataSetChanged();
                            } else {

                                // yesterday
                                // test if previous day exists
                                Day previousDay = programmesList.getPreviousDay();

                                // No earlier day is available, so the refresh spinner is ended and
                                // nothing is added.
                                if (previousDay == null) {
                                    programmesList.onRefreshComplete();
                                    return;
                                }

                                SafeList<ProgrammeItem> yesterdayProgrammes = channel.programmesMap
                                        .get(previousDay);

                                final SafeList<ProgrammeItem> filteredListOfYesterdayProgrammeItems = new SafeList<ProgrammeItem>();

                                for (ProgrammeItem p : yesterdayProgrammes) {

                                    if (p.getParentState() != ParentState.HIDDEN
                                            && channel
                                            .getParentState() != ParentState.HIDDEN) {

                                        filteredListOfYesterdayProgrammeItems
                                                .add(p);
                                    }
                                }

                                // A day whose programmes are all hidden adds no header, but the
                                // day counter still moves back.
                                if (filteredListOfYesterdayProgrammeItems
                                        .size() > 0) {
                                    tempHeader
                                            .add(0, previousDay.label());
                                    tempItems
                                            .add(0,
                                                    filteredListOfYesterdayProgrammeItems);
                                    programmesAdapter.notifyDataSetChanged();
                                }
                            }

                            programmesList.setNewDay();

                            programmesList.onRefreshComplete();
                        } else {

                            // In catch-up, pulls add whole earlier days without a time cutoff,
                            // since every programme of a past day has ended.
                            Day previousDay = programmesList.getPreviousDay();

                            if (previousDay == null) {
                                programmesList.onRefreshComplete();
                                return;
                            }

                            SafeList<ProgrammeItem> yesterdayProgrammes = channel.programmesMap
                                    .get(previousDay);

                            final SafeList<ProgrammeItem> filteredListOfYesterdayProgrammeItems = new SafeList<ProgrammeItem>();

                            for (ProgrammeItem p : yesterdayProgrammes) {

                                if (p.getParentState() != ParentState.HIDDEN
                                        && channel.getParentState() != ParentState.HIDDEN) {

                                    filteredListOfYesterdayProgrammeItems
                                            .add(p);
                                }
                            }

                            if (filteredListOfYesterdayProgrammeItems.size() > 0) {
                                tempHeader.add(0, previousDay.label());
                                tempItems.add(0, filteredListOfYesterdayProgrammeItems);
                                programmesAdapter.notifyDataSetChanged();
                            }

                            programmesList.setNewDay();
                            programmesList.onRefreshComplete();

                        }

                    }
                });

    }

    /**
     * Shows the scaling button unless forceFullscreen is stored. Each click flips the button's
     * selected state and acts on the old one. Example: the first click sees unselected, marks it
     * selected and enlarges. The next sees selected and resets.
     */
    private void setupScaling(View scalingView) {

        if (scalingView == null) {
            return;
        }

        boolean forceFullscreen = App.getStorage().readBoolean(
                "forceFullscreen", false);
        if (forceFullscreen) {
            scalingView.setVisibility(View.GONE);
            return;
        }

        scalingView.setVisibility(View.VISIBLE);
        scalingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // toggle
                boolean isEnabled = isSelected(v);
                if (isEnabled) {
                    resetVideoSize();
                } else {
                    enlargeVideoSize();
                }
            }

            private boolean isSelected(View v) {
                boolean selected = v.isSelected();
                v.setSelected(!selected);
                return selected;
            }
        });
    }

    /**
     * Only adds the surface. mSurfaceHolderCallback opens the stream once the surface is created,
     * so openVideo always gets a live display.
     */
    private void startPlayback() {
        mVideoFrame = (FrameLayout) findViewById(R.id.video_frame);
        mSurfaceView = new SurfaceView(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        mVideoFrame.addView(mSurfaceView);
    }

    private void checkSubscription() {
        openVideo();
    }

    /**
     * Links the player to the surface's lifetime. Creation stores the holder and opens the stream.
     * Destruction drops the holder and releases the player, so a player is never left drawing to a
     * surface that no longer exists.
     */
    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        /* Callback invoked when the Surface has been created */
        public void surfaceCreated(SurfaceHolder arg0) {

            Log.d("MobileTVMainActivityOld", "CREATE_SURFACE");

            mSurfaceHolder = arg0;
            Log.i(TAG, "Video surface created...");
            checkSubscription();

        }

        /* Callback invoked when the Surface has changed */

        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j,
                                   int k) {
            Log.d("MobileTVMainActivityOld", "CHANGE_SURF");
        }

        /* Callback invoked when the Surface has been destroyed */

        public void surfaceDestroyed(SurfaceHolder surfaceholder) {

            Log.d("MobileTVMainActivityOld", "DESTROY_SURF");
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    };

    /**
     * Set when the user cancels an error or lag popup, or by finishSoft. doPreparation will not
     * start a prepared stream while it is set, and openVideo clears it.
     */
    private boolean stopped = false;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // onStop clears created, so a stop followed by a restart re-runs onCreate with no saved
        // state to rebuild the layout and surface.
        if (!created)
            onCreate(null);
    }

    /**
     * Reloads the channel list items into the existing adapter. The observer sets channelPosition
     * to the current channel's index plus the list's fromTop offset.
     */
    public void refreshAdapter() {

        final Item item = new Item(getApplicationContext(), new Item.DataObserver() {
            @Override
            public void onDataObtained(Object obj) {
                ArrayList<MyListItem> value = (ArrayList<MyListItem>) obj;
                for (MyListItem it : value) {
                    if (it.channelId == getChannelId()) {
                        channelPosition = value.indexOf(it) + mChannelList.fromTop();
                    }
                }
            }
        });
        mChannelListAdapter.refreshItems(item.getItems());

        mChannelList.requestLayout();
    }

    /**
     * Builds the left-drawer channel list. A touch overlay tells a horizontal swipe, which is
     * passed to the list, from a tap, which selects the centred channel. Item clicks select the
     * clicked row. Both paths ask enterPin before switching, and a matching channel id means
     * nothing happens.
     */
    public void initChannelList() {
        mChannelList = (ScrollingListView) findViewById(R.id.lista);
        final ArrayList<MyListItem> items = new Item(getApplicationContext(), new Item.DataObserver() {
            @Override
            public void onDataObtained(Object obj) {
                ArrayList<MyListItem> value = (ArrayList<MyListItem>) obj;
                for (MyListItem it : value) {
                    if (it.channelId == getChannelId()) {
                        channelPosition = value.indexOf(it) + mChannelList.fromTop();
                    }
                }
            }
        }).getItems();

        mChannelListAdapter = new MyListAdapter(this, items);
        mChannelList.setAdapter(mChannelListAdapter);

        // Down stores a copy of the event. A move of more than 5 px in x from it starts a swipe.
        // Example: from x=100, moving to 104 is still a tap and moving to 106 starts the swipe.
        // When that happens the saved down event is replayed first, so the list sees a complete
        // gesture.
        mChannelList.setOverlayTouchHandler(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // MotionEvent.obtain makes a copy because the system reuses the event
                        // object after the callback returns.
                        touched = MotionEvent.obtain(event);
                        firstX = event.getX();
                        break;

                    case (MotionEvent.ACTION_MOVE):

                        if (swiping) {
                            mChannelList.onTouchEvent(event);
                        } else {
                            if (Math.abs(event.getX() - firstX) > 5) {
                                swiping = true;
                                mChannelList.onTouchEvent(touched);
                                mChannelList.onTouchEvent(event);
                            }
                        }
                        break;

                    case (MotionEvent.ACTION_UP):

                        // Up ends a swipe by passing it to the list. Any other up is a tap on the
                        // channel at the list's current program position.
                        if (swiping == true) {
                            swiping = false;
                            mChannelList.onTouchEvent(event);
                            break;
                        }
                        // Brief pressed state, cleared 10 ms later, as tap feedback.
                        v.setPressed(true);
                        MainActivityOld.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.setPressed(false);
                                    }

                                }, 10);
                            }
                        });
                        final MyListItem listItem = items.get(mChannelList
                                .getCurrentProgram());

                        if (getChannelId() != listItem.channelId) {

                            // enterPin gets the level 5 and the item's programme and channel
                            // ratings, and returns whether a PIN prompt was needed. Without one
                            // the loader appears at once. onSuccess switches the channel and
                            // onFailure removes the loader.
                            boolean pinRequired = enterPin(5,
                                    listItem.rating, listItem.channelRating,
                                    new BaseActivity.PopupCallback() {

                                        @Override
                                        public void onSuccess() {

                                            resetCatchupData();
                                            videoIsPaused = false;
                                            // Restarting the idle timer gives the new stream a
                                            // fresh 25 seconds before errorOccured fires.
                                            sIdleTimer.restart();

                                            // Radio channels get a black surface background. Video
                                            // channels clear it so the picture shows.
                                            if (listItem.isRadio) {
                                                mSurfaceView
                                                        .setBackgroundResource(R.color.black);
                                            } else {
                                                mSurfaceView
                                                        .setBackgroundResource(0);
                                            }

                                            channelPosition = mChannelList
                                                    .getCurrentProgram()
                                                    + mChannelList.fromTop();

                                            startStreamByChannelId(listItem.channelId);
                                        }

                                        @Override
                                        public void onFailure() {
                                            removeOverlay();

                                        }
                                    });
                            if (!pinRequired)
                                showOverlay(listItem.icon);

                        }

                        break;
                }

                return true;
            }

        });

        // handle click on item
        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Click positions include the list's fromTop offset. Positions outside the item
                // range are ignored.
                int realPosition = position - mChannelList.fromTop();
                if (realPosition < 0 || realPosition >= items.size()) {
                    return;
                }

                final MyListItem listItem = items.get(realPosition);

                // Scrolls the clicked row into the centred slot before any PIN prompt.
                mChannelList.scrollToProgram(position);

                if (getChannelId() != listItem.channelId) {

                    boolean pinRequired = enterPin(5,
                            listItem.rating, listItem.channelRating,
                            new BaseActivity.PopupCallback() {

                                @Override
                                public void onSuccess() {
                                    resetCatchupData();
                                    videoIsPaused = false;
                                    sIdleTimer.restart();

                                    channelPosition = position;

                                    if (listItem.isRadio) {
                                        mSurfaceView
                                                .setBackgroundResource(R.color.black);
                                    } else {
                                        mSurfaceView
                                                .setBackgroundResource(0);
                                    }

                                    startStreamByChannelId(listItem.channelId);
                                }

                                @Override
                                public void onFailure() {
                                    removeOverlay();
                                }
                            });

                    if (!pinRequired)
                        showOverlay(listItem.icon);

                }
            }
        });
    }

    /**
     * Finds the four drawers and builds the bottom drawer plus its shelf as one TwoStepDrawer. It
     * adds to every drawer the active-drawer tracker, the chaining DrawerManager and the menu
     * manager, and sets the idle auto-close.
     */
    private void initDrawers() {

        mLeftDrawer = (Drawer) findViewById(R.id.left_drawer);
        mTopDrawer = (Drawer) findViewById(R.id.top_drawer);
        mRightDrawer = (Drawer) findViewById(R.id.right_drawer);

        ((UpNextListView) mRightDrawer.findViewById(R.id.next_programmes)).setOnScrollListener(

                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                        // Scrolling the upcoming list restarts the shared Drawer timer, so the
                        // idle callback below does not close the drawer mid-scroll.
                        Drawer.restartTimer();
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }
                });

        mLeftDrawer.addStateListener(new Drawer.StateListener() {

            @Override
            public void onOpen(Drawer drawer) {
                mChannelList.scrollToProgram(channelPosition);
            }

            @Override
            public void onOpened(Drawer t) {
                mChannelList.scrollToProgram(channelPosition);
                ((PopupLayout) findViewById(R.id.more)).close();
            }

            @Override
            public void onClosed(Drawer t) {
                mChannelList.scrollToProgram(channelPosition);

            }
        });

        mBottomDrawer = (Drawer) findViewById(R.id.bottom_drawer);
        Shelf bottomPart = (Shelf) findViewById(R.id.programmes_listing);
        mBottomDrawerComposition = TwoStepDrawer.generateFrom(mBottomDrawer, bottomPart);

        // Keeps mActiveDrawer in step with drawer events. When another drawer opens, the bottom
        // composition hides. It shows again when that drawer closes. The more popup opens only
        // with the bottom drawer.
        Drawer.StateListener emptyStateListener = new Drawer.StateListener() {

            @Override
            public void onOpen(Drawer drawer) {

                Drawer.restartTimer();

                if (drawer != mBottomDrawer) {
                    mBottomDrawerComposition.hide();
                }

                setActiveDrawer(drawer);
                Log.d(TAG, "mActiveDrawer = " + drawer.toString() + " ==> "
                        + drawer.getTagStr() + " opened");

                if (drawer == mBottomDrawer) {
                    ((PopupLayout) findViewById(R.id.more)).open();
                } else {
                    ((PopupLayout) findViewById(R.id.more)).close();
                }

            }

            @Override
            public void onClosed(Drawer drawer) {

                if (drawer != mBottomDrawer) {
                    mBottomDrawerComposition.show();
                }

                ((PopupLayout) findViewById(R.id.more)).close();

                setActiveDrawer(null);

                // Any drawer closing also collapses the bottom drawer and its shelf, so no stale
                // shelf stays open.
                mBottomDrawerComposition.closeAll();

                Log.d(TAG, "mActiveDrawer = null ==> all drawers closed");
            }
        };

        mLeftDrawer.addStateListener(emptyStateListener);
        mTopDrawer.addStateListener(emptyStateListener);
        mBottomDrawer.addStateListener(emptyStateListener);
        mRightDrawer.addStateListener(emptyStateListener);

        // add state listeners - close drawers based on open new one
        mLeftDrawer.addStateListener(drawerOpener);
        mTopDrawer.addStateListener(drawerOpener);
        mBottomDrawer.addStateListener(drawerOpener);
        mRightDrawer.addStateListener(drawerOpener);

        // When the Drawer idle period ends, the open drawer closes. The bottom one closes through
        // the composition so its shelf closes too.
        Drawer.setOnIdleCallback(new Drawer.IdleCallback() {

            @Override
            public void onIdle() {

                Log.v(TAG, "Drawer idle period elapsed...");

                if (mActiveDrawer != null) {
                    if (mActiveDrawer == mBottomDrawer) {
                        mBottomDrawerComposition.closeAll();
                    } else {
                        mActiveDrawer.close();
                    }
                }
            }
        });

        mMenuManager = new MenuDrawerListener(this, mTopDrawer);

        mLeftDrawer.addStateListener(mMenuManager);
        mTopDrawer.addStateListener(mMenuManager);
        mBottomDrawer.addStateListener(mMenuManager);
        mRightDrawer.addStateListener(mMenuManager);

        // Each bringToFront moves the view to the end of its parent's child list, so the drawers
        // draw above the video in this order, with the right drawer on top.
        mLeftDrawer.bringToFront();
        mTopDrawer.bringToFront();
        mBottomDrawer.bringToFront();
        mRightDrawer.bringToFront();

        if (mOverlay != null) {
            mOverlay.invalidate();
            mOverlay.setVisibility(View.GONE);
            mOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts writers, directors and actors into the credits layout, each as a 24 dp title row plus
     * one text view with one name per line. A group with no names is skipped. It runs once per
     * programme: emptyCredits must be false and filledCredits still false. Example: writers A and
     * B give the text A, newline, B.
     */
    public void fillCredits() {

        // Returns until initQuickLook has set mCredits and mProgramme and the credits are known,
        // and after the first fill.
        if (emptyCredits || mCredits == null || mProgramme == null) {
            return;
        } else if (filledCredits) {
            return;
        } else {

            removeProgress();
            filledCredits = true;
            emptyCredits = false;

            mCredits.removeAllViews();

            String newCredits = "";

            if (mProgramme.writers != null && mProgramme.writers.size() > 0) {
                TextView writersTitle = new TextView(getBaseContext());
                writersTitle.setText(L10N.getTarget(
                        "video/lbl_writer", "Scenarist"));
                writersTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                writersTitle.setGravity(Gravity.CENTER_VERTICAL);
                TextView writers = new TextView(getBaseContext());
                writers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                int i = 0;
                for (String s : mProgramme.writers) {
                    if (i == 0)
                        newCredits += s;
                    else
                        newCredits += "\n" + s;
                    i++;
                }
                writers.setText(newCredits);
                writers.setTextColor(getBaseContext().getResources().getColor(
                        R.color.white));
                mCredits.addView(writersTitle, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UnitConverter.withContext(this).dp2px(24).intValue()));
                mCredits.addView(writers);
            }

            newCredits = "";

            if (mProgramme.directors != null && mProgramme.directors.size() > 0) {
                TextView directorsTitle = new TextView(getBaseContext());
                directorsTitle.setText(L10N.getTarget(
                        "video/lbl_director", "Redatelj"));
                directorsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                directorsTitle.setGravity(Gravity.CENTER_VERTICAL);
                TextView directors = new TextView(getBaseContext());
                directors.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                int i = 0;
                for (String s : mProgramme.directors) {
                    if (i == 0)
                        newCredits += s;
                    else
                        newCredits += "\n" + s;
                    i++;
                }
                directors.setText(newCredits);
                directors.setTextColor(getBaseContext().getResources()
                        .getColor(R.color.white));
                mCredits.addView(directorsTitle, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UnitConverter.withContext(this).dp2px(24).intValue()));
                mCredits.addView(directors);
            }

            newCredits = "";

            if (mProgramme.actors != null && mProgramme.actors.size() > 0) {
                TextView actorsTitle = new TextView(getBaseContext());
                actorsTitle.setText(L10N.getTarget(
                        "video/lbl_actors", "Glumci"));
                actorsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                actorsTitle.setGravity(Gravity.CENTER_VERTICAL);
                TextView actors = new TextView(getBaseContext());
                actors.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                int i = 0;
                for (String s : mProgramme.actors) {
                    if (i == 0)
                        newCredits += s;
                    else
                        newCredits += "\n" + s;
                    i++;
                }
                actors.setText(newCredits);
                actors.setTextColor(getBaseContext().getResources().getColor(
                        R.color.white));
                mCredits.addView(actorsTitle, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UnitConverter.withContext(this).dp2px(24).intValue()));
                mCredits.addView(actors);
            }

        }
    }

    /**
     * progress is the quick-look spinner that initQuickLook assigns. Both helpers do nothing
     * before then.
     */
    public void removeProgress() {
        if (progress == null) {
            return;
        }

        progress.setVisibility(View.GONE);
    }

    public void showProgress() {
        if (progress == null) {
            return;
        }

        progress.setVisibility(View.VISIBLE);
    }

    public void initProgrammesItem() {
        initProgrammesListForChannel(getChannelId());
    }

    public void initQuickLook() {
        initQuickLook(getChannelId());
    }

    /**
     * Fills the bottom shelf for a channel. In live mode it shows today's first programme item.
     * With a delay it shows catchupData if that covers the watched moment, or else the channel's
     * item at that offset. Then come times, progress, description, genre and credits. With no
     * programme it shows the channel name and placeholders and locks the shelf.
     */
    private void initQuickLook(long passedChannelId) {

        final Shelf quickLook = (Shelf) findViewById(R.id.programmes_listing);

        ImageView logo = (ImageView) quickLook
                .findViewById(R.id.pl_current_programme_logo);
        TextField runningProgramme = (TextField) quickLook
                .findViewById(R.id.pl_current_programme_title);
        TextField duration = (TextField) quickLook
                .findViewById(R.id.pl_current_programme_duration);
        TextField startTime = (TextField) quickLook
                .findViewById(R.id.pl_current_programme_start);
        TextField endTime = (TextField) quickLook
                .findViewById(R.id.pl_current_programme_end);
        final ProgressIndicator progress = (ProgressIndicator) quickLook
                .findViewById(R.id.pl_current_programme_progress);
        ImageView mainImage = (ImageView) quickLook
                .findViewById(R.id.programme_image);
        TextField description = (TextField) quickLook
                .findViewById(R.id.programme_description);
        ImageView genreIcon = (ImageView) quickLook
                .findViewById(R.id.programme_type_icon);
        TextView genreText = (TextView) quickLook
                .findViewById(R.id.programme_type_label);
        LinearLayout credits = (LinearLayout) quickLook
                .findViewById(R.id.credits_layout);
        View progressBar = (View) quickLook.findViewById(R.id.progressBar);

        final View scroll1 = findViewById(R.id.credits_scroll);

        // Moving inside the credits scroll area restarts the drawer idle timer.
        scroll1.setOnTouchListener(scrollListener);

        // Unlocked first, because the no-programme path below locks it again and a later call for
        // a channel with data must be able to open it.
        quickLook.hardUnlock();

        // channel logo
        UrlImageViewHelper.setUrlDrawable(logo, getChannelLogo());

        if (EPGData.channelMap == null) {
            return;
        }

        final Channel channel = EPGData.channelMap.get(passedChannelId);

        // The more control is shown only for channels with catch-up enabled.
        if (more != null) {
            if (channel.isCatchupEnabled() == true)
                more.setVisibility(View.VISIBLE);
            else
                more.setVisibility(View.GONE);
        }

        final ProgrammeItem p;

        if (timeInPast == 0) {
            p = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
        } else {
            // The watched moment is now minus the delay. Example: now 5000 and delay 600 give
            // 4400. A catchupData running 4000 to 6000 covers it and is used.
            long time = (System.currentTimeMillis() / 1000) - timeInPast;
            if (catchupData != null && catchupData.start <= time && catchupData.stop >= time) {
                p = catchupData;
            } else {
                p = Utilities.getFirstProgrammeItem(channel, timeInPast);
            }
        }

        if (p == null) {

            runningProgramme.setText(channel.name);
            duration.setText("");
            startTime.setText("--:--");

            if (endTime != null) {
                endTime.setText("--:--");
            }

            quickLook.hardLock();

            progress.setPercent(0);
            progress.disable();

            if (startOver != null) startOver.setVisibility(View.INVISIBLE);

            return;
        }

        if (startOver != null) startOver.setVisibility(View.VISIBLE);

        if (channel.isCatchupEnabled() == true) {
            progress.enable();

            // Seeking works only on catch-up channels. The bar's 0 to 100 value is mapped onto the
            // programme. Example: programme 1000 to 4600, bar at 50, so 1800 s in, newTime 2800.
            // With now at 3000 the stream restarts 200 s behind live, and the programme becomes
            // catchupData.
            progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Generate timestamp of seekbar position

                    long nowTimestamp = System.currentTimeMillis() / 1000L;
                    long duration = p.stop - p.start;

                    long timeDiff = (long) (seekBar.getProgress() * (duration) / 100.0);

                    long newTime = p.start + timeDiff;

                    if (newTime >= nowTimestamp) {

                        // returning to live
                        Float currentProgress = (Float) ((float) (nowTimestamp - p.start) / (p.stop - p.start) * 100.0F);
                        progress.setPercent((float) currentProgress);

                        // The stream is restarted live only when it was in catch-up. A live stream
                        // just keeps playing.
                        if (catchupData != null)
                            startStreamByChannelId(getChannelId());

                    } else {

                        catchupData = p;
                        timeInPast = nowTimestamp - newTime;
                        startStreamByChannelId(getChannelId(), timeInPast);
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Each change of the bar restarts the drawer idle timer, so the shelf stays
                    // open while seeking.
                    Drawer.restartTimer();

                }
            });

        } else {
            progress.disable();
            progress.setOnSeekBarChangeListener(null);
        }

        // program logo
        UrlImageViewHelper.setUrlDrawable(mainImage, p.getImageUri());

        // program name

        runningProgramme.setText(p.title);

        // Time
        if (App.getCurrentType() == App.Type.HRT) {
            // The App.Type.HRT layout shows start and end in one field. The other layout shows
            // start here and end in its own field when present.
            startTime.setText(Utilities.getLocalTime(p.start, "HH:mm") + " - " + Utilities.getLocalTime(p.stop, "HH:mm"));
        } else {
            startTime.setText(Utilities.getLocalTime(p.start, "HH:mm"));
        }
        if (endTime != null) endTime.setText(Utilities.getLocalTime(p.stop, "HH:mm"));

        // Progress
        if (!videoIsPaused)
            progress.setPercent(p.getProgressWithOffset(timeInPast));

        // Length in whole minutes, rounded down: 5400 s gives 90', and 5430 s also gives 90'.
        duration.setText(((((int) (p.stop - p.start)) / 60) + "'"));

        // Description

        description.setText(p.description);

        // Category icon

        String programmeIcon = p
                .getCategoryIconUrl();

        UrlImageViewHelper.setUrlDrawable(genreIcon,
                programmeIcon);

        if (p.emptyGenres) {
            // Genres are not loaded yet, so LoadGenres runs with the label and icon views to fill.
            new LoadGenres().execute(p, genreText, null, genreIcon);
        } else {

            genreText.setText(FiltersHelper.getGenreNamesString(p.genres));

        }

        // Credits

        mCredits = credits;
        // These fields are shared with fillCredits, which may run later from LoadCredits. The
        // flags are reset so the new programme's credits fill exactly once.
        mProgramme = p;
        this.progress = progressBar;

        emptyCredits = true;
        filledCredits = false;

        // Credits still to load show the spinner and start LoadCredits with this activity. Loaded
        // ones are drawn at once.
        if (p.emptyCredits) {

            showProgress();
            new LoadCredits().execute(p, null, this);

        } else {
            emptyCredits = false;
            fillCredits();
        }

    }

    /**
     * Releases the player, then detaches and drops the drawers and credit views. It cancels the
     * pending close runnable. Catch-up state is static, so it is reset here so the next player
     * screen starts live.
     */
    @Override
    public void onDestroy() {

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mBottomDrawerComposition.clearData();
        mBottomDrawerComposition = null;

        mBottomDrawer.removeAllStateListeners();

        mBottomDrawer = null;

        mLeftDrawer.removeAllStateListeners();
        mLeftDrawer = null;

        mRightDrawer.removeAllStateListeners();
        mRightDrawer = null;

        mTopDrawer.removeAllStateListeners();
        mTopDrawer = null;

        mActiveDrawer = null;

        mCredits = null;

        mMenuManager = null;
        mProgramme = null;
        progress = null;

        if (handler != null)
            handler.removeCallbacks(runnable);

        resetCatchupData();

        super.onDestroy();
    }

    @Override
    public void onResume() {

        Log.d("MobileTVMainActivityOld", "onResume");

        super.onResume();
        if (useHierarchyViewer) {
            ViewServer.get(this).setFocusedWindow(this);
        }
    }

    @Override
    protected void onStop() {

        // Clearing created makes onStart rebuild the screen. The idle timer is stopped so no error
        // popup appears while the screen is hidden. The player is released, and the stream reopens
        // when a new surface is created.
        created = false;
        sIdleTimer.stop();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        super.onStop();

        mLeftDrawer.close();
    }

    /**
     * Only restarts the drawer idle timer. It returns false so the scroll view still handles the
     * move.
     */
    private View.OnTouchListener scrollListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    Drawer.restartTimer();
                    return false;
            }
            return false;

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // With no drawer open and only the player in the content view, touches go straight to
        // onTouchEvent for gesture handling and the views below get none. A popup or open drawer
        // gets normal dispatch.
        if (Utilities.getContentView(this).getChildCount() == 1
                && mActiveDrawer == null) {
            return onTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Skips reopening when both the adapter and the player report playing, and otherwise prepares
     * the stream again from sStreamUrl.
     */
    void reOpenVideo() {
        if (mpAdapter.isPlaying() && mMediaPlayer.isPlaying()) {
            return;
        }

        openVideo();
    }

    /**
     * Resumes a prepared player that is not playing, unless the user paused it, in which case
     * videoIsPaused holds it.
     */
    public void restartVideo() {

        if (mpAdapter != null && mMediaPlayer != null
                && (!mpAdapter.isPlaying() || !mMediaPlayer.isPlaying())) {

            if (videoIsPaused == true)
                return;

            mMediaPlayer.start();
        }
    }

    /* Open the video stream and set the Surface for it to be drawn onto */
    void openVideo() {

        // The player is created once with its completion listener. After that it is stopped and
        // reset before reuse. Each call wires a new DroidPlayerAdapter, attaches the surface, sets
        // sStreamUrl and prepares asynchronously, and onPrepared then calls doPreparation. The
        // idle timer is restarted even after an exception, so a stream that never prepares still
        // ends in the error popup after 25 seconds.
        stopped = false;

        if (mMediaPlayer == null) {

            mMediaPlayer = new DroidMediaPlayer();
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            // When a live stream ends it is opened again. A catch-up stream is
                            // stopped and the button shows play.
                            if (isCatchup() == false) {
                                openVideo();
                            } else if (mMediaPlayer != null
                                    && mMediaPlayer.isPlaying()) {

                                mMediaPlayer.stop();

                                if (pause != null) {
                                    pause.setImageResource(R.drawable.channel_play);
                                    videoIsPaused = true;
                                }

                            }
                        }
                    });

        } else {
            if (mpAdapter.isPlaying()
                    && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            // reset returns the reused player to a state where a new data source can be set.
            mMediaPlayer.reset();
        }

        mVideoErrorOverlay.setVisibility(View.GONE);

        try {
            mpAdapter = new DroidPlayerAdapter();

            ((DroidMediaPlayer) mMediaPlayer)
                    .setOnPreparedListener(mpAdapter);
            ((DroidMediaPlayer) mMediaPlayer).setOnInfoListener(mpAdapter);

            ((DroidMediaPlayer) mMediaPlayer).setOnErrorListener(mpAdapter);

            ((DroidMediaPlayer) mMediaPlayer)
                    .setOnVideoSizeChangedListener(mpAdapter);

            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setDataSource(sStreamUrl);

            mMediaPlayer.prepareAsync();

            sIdleTimer.restart();
        } catch (Exception e) {
            e.printStackTrace();
            sIdleTimer.restart();
        }
    }

    private void errorOccured() {
        errorOccured(0);
    }

    /**
     * Stops the idle timer first so it cannot fire again for this stream. A second error while the
     * popup is up is dropped. A nonzero code is logged in hex with its PlaybackError description,
     * or Unknown error, for example 1004 is logged as 0x3ec. A playing player is stopped and the
     * button shows play.
     */
    private void errorOccured(int code) {

        sIdleTimer.stop();

        if (errorShown) {
            return;
        }

        if (code != 0) {

            ErrorDescription desc = PlaybackError.getDescription(code);
            String hexMsg = "0x" + Integer.toHexString(code);

            Log.e(TAG,
                    "code: "
                            + hexMsg
                            + " ["
                            + ((desc != null) ? desc.description
                            : "Unknown error") + "]");
        }

        /* stop video */
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

            mMediaPlayer.stop();

            if (pause != null) {
                pause.setImageResource(R.drawable.channel_play);
                videoIsPaused = true;
            }

        }

        // Try again shows the loader and reopens the stream. Cancel stops the player and sets
        // stopped, so a late onPrepared will not start it. Both clear errorShown.
        showYesNo(
                L10N.getTarget("messages/lbl_error"),
                L10N.getTarget(
                        "messages/lbl_player_error_content",
                        "Došlo je do greške prilikom reprodukcije video sadržaja!"),
                L10N.getTarget("messages/lbl_try_again"),
                L10N.getTarget("messages/lbl_cancel"),
                new BaseActivity.PopupCallback() {

                    @Override
                    public void onSuccess() {
                        showOverlay(getChannelLogo());
                        reOpenVideo();
                        errorShown = false;
                    }

                    @Override
                    public void onFailure() {
                        if (mMediaPlayer != null) mMediaPlayer.stop();
                        stopped = true;
                        errorShown = false;
                    }
                });

        errorShown = true;
    }

    /**
     * Runs when preparation finishes. It starts playback unless the user cancelled or a popup is
     * up. It hides the loader, stops the idle timer and pushes lag warnings about 10 seconds
     * ahead. It opens the channel info shelf at once if the left drawer is closed, or after
     * closing it.
     */
    private void doPreparation() {

        if (stopped || errorShown) {
            return;
        }

        /* Start the preview */
        mMediaPlayer.start();

        if (pause != null) {
            pause.setImageResource(R.drawable.channel_pause);
            videoIsPaused = false;
        }

        /* hide overlay */
        hideOverlay();
        sIdleTimer.stop();

        if (mpAdapter != null)
            mpAdapter.setLastWarningTime(10);

        if (mLeftDrawer.getState().equals(Drawer.State.CLOSED)) {
            showChannelInfo();
        } else {
            // One-time listener: it opens the shelf on the next close and removes itself, so later
            // closes of the left drawer do not reopen it.
            mLeftDrawer.addStateListener(new Drawer.StateListener() {

                @Override
                public void onClosed(Drawer t) {

                    showChannelInfo();
                    mLeftDrawer.removeStateListener(this);
                }
            });

            mLeftDrawer.close();
        }
    }

    private void showChannelInfo() {
        mBottomDrawerComposition.openDrawer();
    }

    /**
     * Fills the screen by cropping. The surface is sized to the channel's aspect ratio and the
     * extra is pushed off screen with negative margins. Example: screen 1280x800 (ratio 1.6) and a
     * 4:3 channel give 1280x960, 160 px too tall, so margins of -80 at top and bottom. A wider
     * channel scales to full height and crops the sides. A ratio of 0 means unknown, and nothing
     * changes.
     */
    private void enlargeVideoSize() {

        if (mChannelAspectRatio != 0) {

            boolean forceFullscreen = App.getStorage().readBoolean("forceFullscreen", false);
            if (forceFullscreen) {
                return;
            }

            Log.i(TAG, "Enlarging video size for aspect ratio " + mChannelAspectRatio);
            this.isFullscreen = true;

            int marginW = 0;
            int marginH = 0;
            int videoW = mSurfaceView.getWidth();
            int videoH = mSurfaceView.getHeight();
            float viewRatio = (float) screenWidth / screenHeight;
            if (mChannelAspectRatio < viewRatio) { // resize height
                videoW = screenWidth;
                videoH = (int) (screenWidth / mChannelAspectRatio);
                marginH = videoH - screenHeight;
            } else if (mChannelAspectRatio > viewRatio) { // resize width
                videoW = (int) (screenHeight * mChannelAspectRatio);
                videoH = screenHeight;
                marginW = videoW - screenWidth;
            } else {
                // aspectRatio == viewRatio has nothing to do
                return;
            }

            // need to store original video dimensions

            if (surfaceParamas == null) {
                // The params object is kept and changed in place. origVideoMargins gets a copy
                // taken before the margins change.
                surfaceParamas = (ViewGroup.MarginLayoutParams) mSurfaceView
                        .getLayoutParams();
            }

            if (surfaceParamas == null) {
                return;
            }

            origVideoMargins = new ViewGroup.MarginLayoutParams(surfaceParamas);
            surfaceParamas.setMargins(-marginW / 2, -marginH / 2, -marginW / 2, -marginH / 2);
            mSurfaceHolder.setFixedSize(videoW, videoH);
        }
    }

    /**
     * Leaves fill mode and fits the video inside the screen again through resizeVideoSize. It does
     * nothing when the ratio is unknown or forceFullscreen is stored.
     */
    private void resetVideoSize() {
        if (mChannelAspectRatio == 0) {
            // nothing to do
        } else {

            boolean forceFullscreen = App.getStorage().readBoolean("forceFullscreen", false);
            if (forceFullscreen) {
                return;
            }

            Log.i(TAG, "Resetting video size...");
            this.isFullscreen = false;
            resizeVideoSize();
        }
    }

    /**
     * Fits the video inside the screen, centred, with positive margins for the bars. Example:
     * screen 1280x800, video 720x576, channel 16:9 gives Width 1024. wRatio 1.25 is below hRatio
     * 1.39, so the target is 1280x720 with 40 px top and bottom. With forceFullscreen, or no
     * channel ratio, Width matches the screen's ratio and the target fills the screen.
     */
    private void resizeVideoSize() {

        int screenWidth = screenInfo.getWidth();
        int screenHeight = screenInfo.getHeight();

        Log.d(TAG, "VideoSizeChanged:" + screenWidth + ":" + screenHeight);

        // Needs a size from onVideoSizeChanged first. A zero width or height leaves the layout as
        // it is.
        if (Width.intValue() == 0 || Height.intValue() == 0)
            return;

        Log.d(TAG, "Video size changed: w=" + Width + " h=" + Height);
        Log.d(TAG, "Surface view size: w=" + mSurfaceView.getWidth() + " h=" + mSurfaceView.getHeight());

        // compute the new frame size + position for video
        if (mChannelAspectRatio != 0) {

            boolean forceFullscreen = App.getStorage().readBoolean("forceFullscreen", false);
            if (forceFullscreen) {
                Width = screenWidth * Height / screenHeight;
            } else {
                Width = (int) (Height * mChannelAspectRatio);
            }

        } else {
            /* compute aspect ratio */
            Width = screenWidth * Height / screenHeight;

        }

        // compute new size
        float wRatio = (float) screenWidth / Width;
        float hRatio = (float) screenHeight / Height;

        int targetWidth;
        int targetHeight;

        if (wRatio < hRatio) {
            targetHeight = Math.round(Height * wRatio);
            targetWidth = screenWidth;
        } else {
            targetWidth = Math.round(Width * hRatio);
            targetHeight = screenHeight;
        }

        Log.d(TAG, "Target video size: w=" + targetWidth + " h=" + targetHeight);

        // Margins are half the gap on each side. A target larger than the screen gives negative
        // margins, which crop evenly.
        int marginW = -(targetWidth - screenWidth) / 2;
        int marginH = -(targetHeight - screenHeight) / 2;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
        if (lp != null) {
            lp.setMargins(marginW, marginH, marginW, marginH);
            mSurfaceView.setLayoutParams(lp);
        }
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(targetWidth, targetHeight);
        }
    }

    /**
     * Marks playback stopped so a pending preparation will not start. It then clicks the layout's
     * home button if it has one.
     */
    public void finishSoft() {
        stopped = true;
        if (findViewById(R.id.menu_home_btn) != null) {
            findViewById(R.id.menu_home_btn).performClick();
        }
    }

    /**
     * Listener set given a new instance on each openVideo. lastWarningTime is in epoch seconds and
     * may be set in the future to hold lag warnings off. warningInterval is the minimum gap in
     * seconds between two warnings.
     */
    public class DroidPlayerAdapter
            implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnVideoSizeChangedListener {

        int warningInterval = 4;
        long lastWarningTime = 0;

        public boolean isPlaying() {
            return true;
        }

        /**
         * Asks the user whether to continue when playback lags and shows or
         * hides the loading overlay while buffering.
         */
        @Override
        public boolean onInfo(final MediaPlayer arg0, int what, int extra) {
            Log.d(TAG, "INFO");
            switch (what) {

                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    return true;

                // A lag report is ignored while a popup is up, while another view covers the
                // player, or within the interval after lastWarningTime. Example: after
                // setLastWarningTime(10), now minus lastWarningTime stays below 4 for about 14
                // seconds.
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    if (errorShown)
                        return true;

                    final View content = Utilities
                            .getContentView(getActivity());
                    if (content.getChildCount() > 1) { // player overlay
                        return true;
                    }
                    if (System.currentTimeMillis() / 1000L - lastWarningTime < warningInterval) {
                        return true;
                    }

                    // The player is paused while the user decides. OK resumes it. Cancel stops it,
                    // marks stopped and goes back. Both record the time so the next warning waits
                    // the interval.
                    arg0.pause();

                    showYesNo(
                            L10N.getTarget("messages/lbl_warning"),
                            L10N.getTarget(
                                    "messages/lbl_playback_jam_content",
                                    "Reprodukcija televizijskog sadržaja je otežana. Nastaviti izvođenje?"),
                            L10N.getTarget("messages/lbl_ok"),
                            L10N.getTarget("messages/lbl_cancel"),
                            new BaseActivity.PopupCallback() {

                                @Override
                                public void onSuccess() {
                                    errorShown = false;
                                    lastWarningTime = System.currentTimeMillis() / 1000L;
                                    arg0.start();
                                }

                                @Override
                                public void onFailure() {
                                    errorShown = false;
                                    stopped = true;
                                    lastWarningTime = System.currentTimeMillis() / 1000L;
                                    arg0.stop();
                                    escape();
                                }
                            });

                    errorShown = true;

                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                    // While the player buffers, the loader with the channel logo is shown.
                    // Buffering end hides it and stops the idle timer.
                    showOverlay(getChannelLogo());
                    return true;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                    hideOverlay();
                    sIdleTimer.stop();
                    setLastWarningTime(10 * 1000);
                    return true;

                // Unhandled info codes return false. Handled ones return true, including the lag
                // case after its break.
                default:
                    return false;
            }
            return true;
        }

        /**
         * Sets the last warning time to the given number of seconds from now,
         * which delays the next playback quality warning.
         *
         * @param seconds offset from the current time in seconds
         */
        public void setLastWarningTime(int seconds) {
            // Example: with now at 5000, setLastWarningTime(10) stores 5010.
            lastWarningTime = System.currentTimeMillis() / 1000L + seconds;
        }

        public void escape() {
            performActionBack();
        }

        /* When the mediaplayer is prepared it calls this callback hook */
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("MobileTVMainActivityOld", "PREPEARED");

            doPreparation();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer arg0, int width, int height) {

            Log.d("MobileTVMainActivityOld", "VIDEOSIZECHANGED");
            // The size is always stored. The layout is recomputed only when the video is not
            // enlarged, so enlarging survives later size reports.
            Width = width;
            Height = height;

            if (isFullscreen == true) {
                return;
            }

            resizeVideoSize();
        }

        /* Reports playback errors that carry an extra code */
        @Override
        public boolean onError(MediaPlayer arg0, int what, int extra) {
            Log.d(TAG, "ERROR");

            // Only errors where both values are nonzero reach errorOccured, with extra as the
            // code. It always returns true.
            if (what != 0 && extra != 0) {
                errorOccured(extra);
            }

            return true;
        }

    }

    @Override
    public Activity getActivity() {
        // Lets code that takes the PlayerActivity interface, and the adapter's content-view
        // lookup, reach this activity.
        return this;
    }

    /**
     * Opens one queued drawer after the next close. Added as a listener to all four drawers, it
     * turns close-then-open into a single call.
     */
    class DrawerManager extends Drawer.StateListener {

        private Drawer nextDrawer;

        private DrawerManager setNextDrawer(Drawer drawer) {
            nextDrawer = drawer;
            return this;
        }

        private void closeActive() {
            if (mActiveDrawer != null) {
                mActiveDrawer.close();
            }
        }

        @Override
        public void onClosed(Drawer t) {
            if (nextDrawer == null) {
                return;
            }
            // The queued drawer is cleared after opening, so later closes do not reopen it.
            nextDrawer.open();
            nextDrawer = null;
        }

    }

    /**
     * Long presses are consumed with no action.
     */
    @Override
    public void onLongPress() {
    }

}
