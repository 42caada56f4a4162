/*
 * Runs the live TV player screen: it keeps the selected stream in static fields, plays it through
 * ExoPlayer, and surrounds the video with swipe-driven drawers for the channel list, the programme
 * guide, the menu and a quick-look panel about the current programme. A channel change goes
 * through setStreamUrl first. openVideo then rebuilds the player, and buildMediaSource derives its
 * source from sStreamUrl, while initChannelList, initQuickLook and initProgrammesListForChannel
 * redraw the panels from the same static channel id and logo. Catchup playback is encoded as
 * chunk_time and delay query parameters, with timeInPast holding the delay in seconds and
 * catchupData the programme being replayed. The player listener moves the quick-look panel on to
 * the next programme when the current one ends. The screen can also hand playback to a Cast
 * receiver, show an editors' pick VOD row, and create or delete recording reminders through Volley
 * requests.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.MyRecyclerViewAdapter;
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
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.debug.ViewServer;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.ErrorDescription;
import co.quarevio.hometv.player.PlaybackError;
import co.quarevio.hometv.player.exo.EventLogger;
import co.quarevio.hometv.player.exo.TrackSelectionHelper;
import co.quarevio.hometv.rest.CustomJsonObjectRequest;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODListingAlternative;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.widget.PopupLayout;
import co.quarevio.hometv.widget.PullToRefreshListView;
import co.quarevio.hometv.widget.UpNextListView;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.Shelf;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.TwoStepDrawer;
import co.quarevio.hometv.widget.recyclers.MyRecyclerView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main player screen: player controls, subtitle and audio track popups, the
 * editors' pick listing and the programme list for the selected channel.
 *
 * Player screen that also drives recording of the current programme: an IPTV target (rPVR
 * reminder) and an OTT target (nPVR reminder), both created through the same reminder service.
 */
public class MainActivity extends TouchActivity implements DrawerManagerExo,
        ClientProperties.PlayerActivity, SurfaceHolder.Callback, VideoAdPlayer.VideoAdPlayerCallback,
        AudioCapabilitiesReceiver.Listener {


  public static final String LOG_TAG = "MobileTV";
  public static final String TAG = "MobileTVMainActivity";
  /**
   * Static flag cleared whenever a delayed catchup URL is built and when the activity pauses. It
   * is set again in onCreate and after each successful channel pick from the list.
   */
  public static boolean canRunAd = true;
  /**
   * Programme being replayed from the past. isCatchup is only a null test on this field, so
   * clearing it through resetCatchupData returns every catchup-aware control to live behaviour.
   */
  private static ProgrammeItem catchupData;
  /**
   * These static fields are shared by every instance and survive activity recreation, so a new
   * activity starts with the last offset and catchup state.
   * Shared static state: the reminder callbacks read it when a response arrives, so it may by
   * then point at a programme other than the one the request was sent for.
   */
  public static ProgrammeItem currentProgrammeItem;
  /**
   * Aspect ratio of the playing channel. setStreamUrl stores it together with the URL, id and
   * logo, so the four values describe the same channel.
   */
  private static float mChannelAspectRatio;
  private static float mChannelAspectRatioOld;
  /**
   * Идентификатор канала, на который сейчас переключились и который проигрывается.
   */
  private static long mChannelId;
  /**
   * Channel id one step back in history, written by setStreamUrl when the URL changes. onCreate
   * resets it to -1, and startStreamByChannelId copies it back into mChannelId when an id cannot
   * be resolved.
   */
  private static long mChannelIdOld;
  /**
   * Logo URL of the playing channel. It is used for the loading overlay, the quick-look panel and
   * the Cast metadata image.
   */
  private static String mLogoUrl;
  private static String mLogoUrlOld;
  /**
   * Один из параметров - sStreamUrl - позволяет хранить значение, которое используется для проигрывания выбранного
   * сейчас (начиная с момента нажатия кнопки выбора телеканала и до завершения данных о канале) канала телевидения.
   */
  private static String sStreamUrl;
  /**
   * Дополнительные параметры, которые позволяют хранить значение о предыдущем канале. Обычно переменные с поставленным суффиксом
   * Old используются для проигрывания предыдущего канале...
   */
  private static String sStreamUrlOld;
  /**
   * Single meter shared by adaptive track selection and the media data source factory, so bitrate
   * choices use the throughput that the downloads themselves measure.
   */
  private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
  /**
   * Epoch seconds at which local playback was paused, or 0 when there is no pause to account for.
   * resumePlay adds the time elapsed since then to timeInPast.
   */
  private static long pausedAt = 0;
  /**
   * Seconds by which playback lags behind live; 0 means live. It is sent as the delay parameter of
   * delayed URLs and used to find which programme is on screen.
   */
  public static long timeInPast = 0;
  public static boolean shouldPlayCatchup = false;
  /**
   * True only from the player reaching STATE_READY until the next buffering state or release. The
   * automatic switch to the next programme waits for it.
   */
  public static boolean isPlayerReady = false;
  /**
   * Static, so it stays true for later instances in the same process. onStart rebuilds the lists,
   * drawers and player only while it is still false.
   */
  private static boolean created = false;
  /**
   * Installed as the process-wide CookieHandler in onCreate, accepting cookies only from the
   * server that set them. Connections that consult the default CookieHandler therefore keep
   * cookies between requests.
   */
  private static final CookieManager defaultCookieManager = new CookieManager();
  /**
   * True while a Cast session is starting or active. The pause button, the quick-look refresh and
   * doPreparation then drive the remote client instead of the local player.
   */
  public static boolean IS_CASTING = false;
  /**
   * Added to a subtitle's list index to form its popup menu item id, and subtracted again on
   * click. With three subtitles the ids are 2, 3 and 4, and id 4 maps back to subtitlesUrls index
   * 2.
   */
  private static int ID_OFFSET = 2;
  // ako je true potrebno je punjenje liste kredita sa Rest servisa
  public static boolean emptyCredits = true;
  // da li je lista kredita procitana od strane RestService-a
  public static boolean filledCredits = false;

  static {
    // Set once when the class loads, before onCreate installs this manager as the default handler.
    defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * Created anew in initializePlayer whenever ads are enabled. It is released in releasePlayer and
   * onDestroy, and dropped in openVideo before the player is rebuilt.
   */
  private ImaAdsLoader adsLoader;
  private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
  ImageView backToLive;
  private CastSession castSession;
  private View catchupMore;
  ImageView channelLogo;
  /**
   * List position of the playing channel, including the list's fromTop offset. The left drawer's
   * listener scrolls the channel list to it whenever the drawer opens or closes.
   */
  private int channelPosition;
  private Uri contentUri;
  //header list view kredita
  LinearLayout credits;
  TextField currentProgrammeDuration;
  TextField currentProgrammeEnd;
  ProgressIndicator currentProgrammeProgress;
  ProgressIndicator currentProgrammeProgressIndicator;
  TextField currentProgrammeStart;
  TextField currentProgrammeTitle;
  /**
   * java.util.Timer that runs the 10-second auto-hide of the editors' pick row. It is replaced on
   * every reset, and its task posts back through timerHandler.
   */
  Timer editorsPickHideTimer;
  private EventLogger eventLogger;
  private View fbShare;
  private float firstX;
  private float firstY;
  private ImageView imgBtnBitrate;
  private ImageView imgBtnMultipleAudio;
  private ImageView imgBtnSubtitles;
  ImageView imgSaveToIptv;
  ImageView imgSaveToOtt;
  ImageView indicatorSaveToIptv;
  ImageView indicatorSaveToOtt;
  private boolean isEditorsPickShowed;
  /**
   * Set from the latest timeline: true when its last window is not dynamic. initializePlayer then
   * restores the saved window and position and prepares without resetting them.
   */
  private boolean isTimelineStatic;
  ImageView iv30sBackward;
  //+30s
  ImageView iv30sForward;
  private ImageView ivToggleEditorsPick;
  private LinearLayout llSaveToTargetsContainer;
  private Drawer mBottomDrawer;
  //pocetna instanca dravera kojeg koriste discover, channels i player modul
  private TwoStepDrawer mBottomDrawerComposition;
  private CastContext mCastContext;
  private CastStateListener mCastStateListener;
  public Channel mChannel;
  private ScrollingListView mChannelList;
  private MyListAdapter mChannelListAdapter;
  //lista kredita iz drawal-a
  private LinearLayout mCredits;
  private IntroductoryOverlay mIntroductoryOverlay;
  private Drawer mLeftDrawer;
  private MediaRouteButton mMediaRouteButton;
  private Drawer mMenuDrawer;
  /**
   * Menu controller bound to the top drawer or the menu drawer, depending on App.getMenuType. For
   * other menu types it stays null and the MENU key is not consumed.
   */
  private MenuDrawerListenerExo mMenuManager;
  //trenutni program
  private ProgrammeItem mProgramme;
  private Drawer mRightDrawer;
  private SessionManager mSessionManager;
  private Drawer mTopDrawer;
  private View mVideoErrorOverlay;
  private Handler mainHandler;
  private DataSource.Factory manifestDataSourceFactory;
  private DataSource.Factory mediaDataSourceFactory;
  MediaInfo mediaInfo;
  MediaQueueItem mediaItem;
  ImageView menu;
  private MenuItem miSelectedSubtitle;
  private View more;
  MediaMetadata movieMetadata;
  ImageView nPVR;
  /**
   * Reminder found for the current programme's dbId; deleteReminder looks it up again before using
   * its id.
   */
  private NpvrReminders.Reminder nPvrReminderForCurrentProgramme;
  /**
   * Programme after currentProgrammeItem. The timeline listener switches the quick-look panel to
   * it when the current one ends, and startProgrammeItem treats a tap on it while it airs as going
   * live.
   */
  ProgrammeItem nextProgramme;
  ImageView pause;
  private SimpleExoPlayer player;
  private boolean playerNeedsPrepare;
  /**
   * Set when a new player is built. The source is prepared only while this is true and playback
   * isn't paused, and the flag is then cleared.
   */
  private boolean playerNeedsSource;
  /**
   * Position saved by releasePlayer, or C.TIME_UNSET when the window wasn't seekable; in that case
   * the next player seeks to the default position instead.
   */
  private long playerPosition;
  private SimpleExoPlayerView playerView;
  /**
   * Window index saved by releasePlayer, used with playerPosition when a static timeline is
   * restored.
   */
  private int playerWindow;
  private ImageView posterHolder;
  ProgrammeItem previousProgramme;
  TextView programmeDescription;
  TextView programmeEpisodeName;
  TextView programmeEpisodeNumber;
  //ikona za tip programa koji se emituje
  ImageView programmeIcon;
  ImageView programmeImage;
  TextView programmeOriginalName;
  TextView programmeParts;
  TextView programmeRating;
  TextView programmeSeasonNumber;
  LinearLayout programmeSeriesInfoLayout;
  TextView programmeStarRating;
  TextView programmeStarRatingLabel;
  TextView programmeType;
  //progres animacija u drawer-u
  View progress;
  private MyRecyclerViewAdapter recyclerViewAdapter;
  RemoteMediaClient remoteMediaClient;
  private RecyclerView rvEditorsPickListing;
  private int screenHeight;
  private ScreenInfo screenInfo;
  private int screenWidth;
  View scroller;
  private PlaybackControlView.ControlDispatcher seekDispatcher;
  private boolean shouldAutoPlay;
  ImageView startOver;
  /**
   * Subtitle language keys, kept index-aligned with subtitlesUrls: the menu item built for key i
   * plays subtitlesUrls.get(i). Both lists are refilled in initQuickLook for channels that have
   * subtitles.
   */
  private ArrayList<String> subtitlesKeys;
  private ArrayList<String> subtitlesUrls;
  private ViewGroup.MarginLayoutParams surfaceParamas;
  Handler timerHandler;
  Day today;
  /**
   * Today's programmes of the channel in the guide. The pull-to-refresh handler reads this field,
   * not the local copy, when it prepends the part of today that lies before now.
   */
  private SafeList<ProgrammeItem> todayProgrammes;
  Day tomorrow;
  private SafeList<ProgrammeItem> tomorrowProgrammes;
  /**
   * Copy of the last ACTION_DOWN on the channel-list overlay. It is obtained as a copy because the
   * framework recycles the original event, and it is replayed to the list when a swipe starts.
   */
  private MotionEvent touched;
  private TrackSelectionHelper trackSelectionHelper;
  private DefaultTrackSelector trackSelector;
  private TextView tvEditorsPickCaption;
  private View twitterShare;
  private AspectRatioFrameLayout videoFrame;
  String videoUrl;
  /**
   * Reusable Timeline.Window filled by onTimelineChanged and releasePlayer. Its windowStartTimeMs
   * gives the absolute start of the playing stream window, which catchup resume and seeking use.
   */
  private Timeline.Window window;
  Day yesterday;
  /**
   * Blocks further error popups, openLeftDrawer and doPreparation while the playback error popup
   * is up; the popup's callbacks clear it.
   */
  private boolean errorShown = false;
  private final Func func = new Func();
  Shelf programmesListing = null;
  /**
   * When true, the next showSubtitlesPopup call selects Macedonian subtitles silently instead of
   * showing the menu. The flag is cleared at the end of that call.
   */
  private boolean selectMkd = false;
  /**
   * Set in onPause and cleared in onResume; a STATE_READY reported in between is ignored.
   */
  private boolean activityPaused = false;
  /**
   * DASH catchup window start in milliseconds, saved in onPause. The next buildMediaSource turns
   * it into a fresh delay once and resets it to 0.
   */
  private long catchupStreamLastWindowStartTimeMilliseconds = 0;
  private boolean useHierarchyViewer = false;
  /** Name of the media player which consumes the stream now. **/
  private String mSelectedMediaPlayer = "mMediaPlayer";
  /**
   * Recomputed in onPause from whether the playing channel is radio. When true, the player keeps
   * running after the activity pauses.
   */
  private boolean enableBackgroundAudio = false;
  private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
  /**
   * Mirrors the pause button. While true, initializePlayer skips preparing a source, the progress
   * bar isn't updated and the button shows the play icon.
   */
  private boolean videoIsPaused = false;
  private boolean canBackwardOrForward = false;
  /**
   * Latest subtitle popup. It is dismissed when the bottom drawer closes and set to null after an
   * item is picked.
   */
  PopupMenu popupSubtitles = null;
  private boolean isRadio = false;
  /**
   * True from the moment a finger on the channel overlay moves more than 5 px sideways until it
   * lifts. While true, every event is forwarded to the list as scrolling.
   */
  private boolean swiping = false;
  // Keeps the drawers open while the list is being scrolled
  private View.OnTouchListener scrollListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        Drawer.restartTimer();
      }
      // Returns false so that the scroll view still receives the event and scrolls.
      return false;
    }
  };
  /**
   * Programme shown in the quick-look panel; during catchup it may be a past programme.
   */
  ProgrammeItem firstProgramme = null;
  /**
   * Calls errorOccurred after the period passed to notifyAfter. It is restarted on each list click
   * and stopped by doPreparation once the player is ready, so a channel that never becomes ready
   * ends in the error popup.
   */
  private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000).setAction(new Runnable() {
    @Override
    public void run() {
      errorOccurred();
    }
  });
  private Handler handler = new Handler();
  // zatvara donji drawer
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      // The runnable may run after the activity has begun finishing, so it does nothing then.
      if (isFinishing()) {
        return;
      }
      mBottomDrawerComposition.closeAll();
      // Removes any further posts of this runnable still queued on the handler.
      handler.removeCallbacks(this);
    }
  };
  //da li je aktivnost poslata u stop
  private boolean stopped = false;
  /**
   * Channel id last reported to analytics. A Video Plays event is sent only when the ready channel
   * differs from it, so repeated ready states of one channel count once.
   */
  private long sentChannelId = 0;


  /**
   * Only one drawer counts as active at a time. The shared listener in initDrawers sets it on open
   * and clears it on close, and the swipe handlers branch on it.
   */
  private Drawer mActiveDrawer;

  /**
   * Closes the active drawer without queuing another one. Any drawer already queued in
   * drawerOpener stays pending.
   */
  public void closeAllDrawers() {
    drawerOpener.closeActive();
  }

  /**
   * Ends in showChannelInfo, which opens the bottom drawer composition. When the left drawer is
   * open or moving, a one-shot listener waits for it to close first and removes itself after
   * firing, so later closes don't reopen the panel.
   */
  private void openLeftDrawer() {
    // Nothing opens after finishSoft or while the playback error popup is up.
    if (stopped || errorShown)
      return;
    if(mLeftDrawer != null) {
      if (mLeftDrawer.getState().equals(Drawer.State.CLOSED))
        showChannelInfo();
      else {

        mLeftDrawer.addStateListener(new Drawer.StateListener() {
          @Override
          public void onClosed(Drawer drawer) {
            showChannelInfo();
            mLeftDrawer.removeStateListener(this);
          }
        });
        mLeftDrawer.close();
      }
    }
  }
  /**
   * Returns the state to live: no catchup programme, no pause offset and no delay. The null check
   * on the back-to-live button covers layouts where the view was never looked up, since only
   * initHRTApp finds it.
   */
  private void resetCatchupData() {
    catchupData = null;
    pausedAt = 0;
    timeInPast = 0;

    if (backToLive != null) {
      backToLive.setVisibility(View.GONE);
    }
  }

  /**
   * Chains drawer switches. The swipe handlers store the drawer to open next and close the active
   * one, and when any drawer reports closed the stored drawer opens. One instance is registered on
   * all five drawers, and clearing nextDrawer after opening means later closes open nothing.
   */
  class DrawerManager extends Drawer.StateListener {

    private Drawer nextDrawer;

    /**
     * Returns this, so a call can be chained straight into closeActive.
     */
    private DrawerManager setNextDrawer(Drawer nextDrawer) {
      this.nextDrawer = nextDrawer;
      return this;
    }

    /**
     * With no active drawer nothing closes, so a stored nextDrawer stays pending until some drawer
     * next closes.
     */
    private void closeActive() {
      if (mActiveDrawer != null)
        mActiveDrawer.close();
    }

    @Override
    public void onClosed(Drawer drawer) {
      if (nextDrawer == null)
        return;
      nextDrawer.open();
      nextDrawer = null;
    }
  }

  /************************************************************************************************
   * Menu (drawer) handle - Menu opener
   ***********************************************************************************************/
  private DrawerManager drawerOpener = new DrawerManager();

  /**
   * Plays what a deep link asked for, using intentChannelId and intentProgrammeID resolved by the
   * base class. Unknown or unavailable channels, programmes that are not found, programmes not yet
   * started, and past programmes on channels without catchup each show an error whose close falls
   * back to the first channel or to live. Past and current programmes go through the age PIN check
   * before startProgrammeItem. The intent state is cleared at the end in every case, before any
   * popup is answered.
   */
  private void startPlayerFromIntentData(){
    if (EPGData.channelMap == null)
      return;
    // The id is looked up directly, with no EPG id fallback as in startStreamByChannelId.
    final Channel ch = EPGData.channelMap.get(intentChannelId);
    mChannel = ch;

    if (ch  == null) {
      showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
              L10N.getTarget("messages/lbl_watch_subscribe", WATCH_CONTENT_MESSAGE_4), new ErrorPopupCallback() {
                @Override
                public void onClose() {
                  startFirstChannel();
                }
              });
    } else if (!ch.isAvailable()) {
      showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
              L10N.getTarget("messages/lbl_watch_subscribe_epg", WATCH_CONTENT_MESSAGE_2), new ErrorPopupCallback() {
                @Override
                public void onClose() {
                  startFirstChannel();
                }
              });
    } else if (intentProgrammeID.isEmpty()
    ) {
      // No programme requested: the channel plays live.
      startStreamByChannelId(mChannel.id);
    } else {
      // The programme id is cut to its first nine characters and only then stripped of non-digits.
      // AB12345678 becomes AB1234567 and then 1234567, and 123456789012 becomes 123456789.
      int len = intentProgrammeID.length();
      if (len > 9) {
        len = 9;
      }
      intentProgrammeID = intentProgrammeID.substring(0, len);
      intentProgrammeID = intentProgrammeID.replaceAll("[^\\d]", "");
      final ProgrammeItem programme = ch.getProgrammeByID(intentProgrammeID);
      mChannelId = ch.id; // startProgrammeItem plays the programme on this channel

      Logger.e(TAG, "Channel programme list: " + mChannel.programmesMap);
      Logger.e(TAG, "Programme from Intent data: " + (programme == null ? "null" : programme.title)
              + "\n for programme id: " + intentProgrammeID);
      // Unknown programme on a valid channel: after the popup, this channel plays live rather than
      // the first channel.
      if (programme == null) {
        // Fallback to live
        showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
                L10N.getTarget("messages/lbl_linear_can_not_play", WATCH_CONTENT_MESSAGE_1), new ErrorPopupCallback() {
                  @Override
                  public void onClose() {
                    startStreamByChannelId(ch.id);
                  }
                });
      } else if (programme.stop < System.currentTimeMillis() / 1000) { // Check for catchup availability

        // The programme is already over, so it can only be replayed on a catchup channel. start
        // and stop are epoch seconds compared with the current time.
        if (!mChannel.isCatchupEnabled()) {
          showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
                  L10N.getTarget("messages/lbl_linear_no_catchup", WATCH_CONTENT_MESSAGE_3), new ErrorPopupCallback() {
                    @Override
                    public void onClose() {
                      startFirstChannel();
                    }
                  });
        } else {
          // A passed check unlocks adult content for the app when the channel is adult, and the
          // past programme then plays as catchup. A failed check falls back to the first channel.
          this.enterPinInt(5, programme.ageRatingInt, programme.channel.getRatingInt(), programme.channel.isAdultChannel(), new PopupCallback() {
            @Override
            public void onSuccess() {
              if (programme.channel.isAdultChannel()) {
                App.adultContentLocked = false;
              }
              startProgrammeItem(programme);
            }

            @Override
            public void onFailure() {
              startFirstChannel();
            }
          });
        }

      } else if (programme.start > System.currentTimeMillis() / 1000) {
        // A programme that has not started yet cannot be played; the popup leads to the first
        // channel.
        showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
                L10N.getTarget("messages/lbl_linear_can_not_play", WATCH_CONTENT_MESSAGE_1), new ErrorPopupCallback() {
                  @Override
                  public void onClose() {
                    startFirstChannel();
                  }
                });
      } else {

          // The programme is airing now. The PIN flow is the same, and startProgrammeItem computes
          // a delay equal to how long ago the programme started.
          this.enterPinInt(5, programme.ageRatingInt, programme.channel.getRatingInt(), programme.channel.isAdultChannel(), new PopupCallback() {
            @Override
            public void onSuccess() {
              if (programme.channel.isAdultChannel()) {
                App.adultContentLocked = false;
              }
              startProgrammeItem(programme);
            }

            @Override
            public void onFailure() {
              startFirstChannel();
            }
          });
      }
    }
    // Cleared even when a popup above is still open, so a later onNewIntent starts from fresh
    // values.
    App.browsableIntent = null;
    intentChannelId = 0;
    intentProgrammeID = "";
  }

  /**
   * Starts a programme either live or as catchup. When the programme's channel differs from the
   * channel of the current static id, the programme's channel is replaced, which changes the
   * programme object itself. A tap on nextProgramme while it airs only advances the previous,
   * current and next programmes and stays live. Anything else becomes catchup with timeInPast =
   * now - start, for example 1800 for a programme that began 30 minutes ago, and that value goes
   * into the delay parameter.
   */
  public void startProgrammeItem(ProgrammeItem programme) {
    if (programme.channel == null) {
      return;
    }
    Channel channel = programme.channel;
    if (channel.id != getChannelId()) {
      channel = EPGData.channelMap.get(getChannelId());
      programme.channel = channel;
    }
    mProgramme = programme;
    // A channel id missing from the map stops here, after mProgramme has already been stored.
    if (channel == null) {
      return;
    }

    long timeStamp = 0;
    // Check if user pressed on program in EPG
    if (programme == nextProgramme && nextProgramme.start < System.currentTimeMillis() / 1000 &&
            nextProgramme.stop > System.currentTimeMillis() / 1000 ) {
      // The tapped programme is the live one, so its neighbours become the new previous and next
      // entries and no delay is applied.
      currentProgrammeItem = nextProgramme;
      previousProgramme = currentProgrammeItem.getPreviousProgramme();
      nextProgramme = currentProgrammeItem.getNextProgramme();
      timeInPast = 0;
    } else  {
      // Old catchup state is cleared first. The programme is then recorded as catchupData with
      // autoplay, which shows the back-to-live and forward buttons.
      resetCatchupData();

      timeStamp = System.currentTimeMillis() / 1000;
      // For a programme in the future this value is negative, and the live URL is used below.
      timeInPast = timeStamp - programme.start;
      pausedAt  = 0;
      updateCatchupData(programme, true);
    }
    // If this was not a click on live programme info then assume a click on a catchup programme.
    if ( channel.isCatchupEnabled()  && timeInPast > 0) {
      // A dedicated catchup URL is preferred. Otherwise the normal stream URL gets the same
      // parameters, for example &chunk_time=<now in seconds>&delay=1800. canRunAd is cleared
      // whenever a delayed URL is built.
      if (channel.catchup != null && channel.catchup.url != null && !channel.catchup.url.isEmpty() && timeInPast > 0) {
        MainActivity.canRunAd = false;
        Logger.e(TAG, "Can't run advertisement (timeInPast)");
        startStream(channel.catchup.url + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
      } else {
        startStream(channel.streamUrl + "&chunk_time=" + timeStamp + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
      }
    } else {
      startStream(channel.streamUrl, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
    }
  }

  /**
   * Starts live playback of a channel and accepts either a channel id or an EPG channel id; the
   * EPG lookup is used only when the id itself is not a key. An unknown id rolls mChannelId back
   * to the previous channel before the error popup, whose close starts the first channel.
   */
  public void startStreamByChannelId(long id) {
    if (EPGData.channelMap == null)
      return;


    final Channel ch = EPGData.channelMap.get(id) == null ? getChannelByEpgId(id) : EPGData.channelMap.get(id);
    if (ch  == null) {
      mChannelId = mChannelIdOld;
      showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
              L10N.getTarget("messages/lbl_watch_subscribe", WATCH_CONTENT_MESSAGE_4), new ErrorPopupCallback() {
                @Override
                public void onClose() {
                  startFirstChannel();
                }
              });
    } else if (!ch.isAvailable()) {
      showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
              L10N.getTarget("messages/lbl_watch_subscribe_epg", WATCH_CONTENT_MESSAGE_2), new ErrorPopupCallback() {
                @Override
                public void onClose() {
                  startFirstChannel();
                }
              });
    } else {
      resetCatchupData();
      startStream(ch.streamUrl, id, ch.getLogoUrl(), ch.getAspectRatio());
    }
  }

  /**
   * Restarts a channel timeStamp seconds behind now; despite the parameter name, the value is a
   * delay, not a clock time. This overload resets neither timeInPast nor catchupData, so callers
   * set them themselves. A positive delay reveals the back-to-live button.
   */
  public void startStreamByChannelId(long id, long timeStamp) {
    final Channel ch = EPGData.channelMap.get(id);
    if (ch  == null) {
      return;
    }
    if (timeStamp > 0) {
      backToLive.setVisibility(View.VISIBLE);
    }
    if (ch.catchup != null && ch.catchup.url != null && !ch.catchup.url.isEmpty() ) {
      MainActivity.canRunAd = false;
      Logger.e(TAG, "Can't run advertisement (timeInPast)");
      startStream(ch.catchup.url + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeStamp, id, ch.getLogoUrl(), ch.getAspectRatio());
    } else {
      startStream(ch.streamUrl + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeStamp, id, ch.getLogoUrl(), ch.getAspectRatio());
    }
  }

  /**
   * Keeps one level of history. The current values move into the Old fields only when a different,
   * non-null URL was already set, so selecting the same URL twice keeps the earlier channel as the
   * previous one. Returns the URL unchanged.
   */
  public static String setStreamUrl(String streamUrl, long channelId, String logoUrl, float channelAspectRatio) {
    if (sStreamUrl != null && !sStreamUrl.equals(streamUrl)) {
      sStreamUrlOld = sStreamUrl;
      mLogoUrlOld = mLogoUrl;
      mChannelIdOld = mChannelId;
      mChannelAspectRatioOld = mChannelAspectRatio;
    }
    sStreamUrl = streamUrl;
    mLogoUrl = logoUrl;
    mChannelId = channelId;
    mChannelAspectRatio = channelAspectRatio;
    return streamUrl;
  }

  /**
   * Prepares catchup for a programme without starting playback. It sets timeInPast to the time
   * since the programme started, stores the delayed URL through setStreamUrl and records the
   * programme as catchupData.
   */
  public static void setStreamCatchupStreamUrl(ProgrammeItem programme) {

    if (programme.channel == null) {
      return;
    }
    long timeStamp = System.currentTimeMillis() / 1000;
    timeInPast = timeStamp - programme.start;
    Channel channel = programme.channel;
    if (channel.catchup != null && channel.catchup.url != null && !channel.catchup.url.isEmpty() && timeInPast > 0) {
      MainActivity.canRunAd = false;
      Logger.e(TAG, "Can't run advertisement (timeInPast)");
      setStreamUrl(channel.catchup.url + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
    } else {
      setStreamUrl(channel.streamUrl + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
    }
    catchupData = programme;
  }

  /**
   * Returns to the previous channel when the history holds a different channel whose URL is
   * non-empty and differs from the current one; otherwise it opens the home activity. Right after
   * onCreate the previous id is -1 and its URL is null, so this opens home.
   */
  public void startPrevious() {
    if (mChannelIdOld != mChannelId)
      if (sStreamUrlOld != null && !sStreamUrl.equals(sStreamUrlOld) && !"".equals(sStreamUrlOld))
        startStream(sStreamUrlOld, mChannelIdOld, mLogoUrlOld, mChannelAspectRatioOld);
      else
        startActivity(new Intent(App.getContext(), App.getHomeActivityClass()));
    else
      startActivity(new Intent(App.getContext(), App.getHomeActivityClass()));
  }

  public static String getStreamUrl() {
    return sStreamUrl;
  }

  public static long getChannelId() {
    return mChannelId;
  }


  /**
   * Returns "-" when the current id is not in the channel map.
   */
  public static String getChannelName() {
    Channel channel = EPGData.channelMap.get(getChannelId());
    if (channel == null)
      return "-";
    else
      return channel.name;
  }

  public static String getChannelLogo() {
    return mLogoUrl;
  }

  /**
   * Full channel switch. The URL is stored first because openVideo, reached through
   * checkSubscription, builds its media source from sStreamUrl. The panels rebuilt afterwards read
   * the same static channel id and logo.
   */
  public void startStream(String streamUrl, long channelId, String logoUrl, float aspectRatio) {
    setStreamUrl(streamUrl, channelId, logoUrl, aspectRatio);
    showOverlay(logoUrl);
    checkSubscription();
    initChannelList();
    initQuickLook();
    initProgrammesListForChannel(channelId);
  }

  @Override
  public void setActiveDrawer(Drawer drawer) {
    mActiveDrawer = drawer;
  }

  @Override
  public Drawer getActiveDrawer() {
    return mActiveDrawer;
  }

  @Override
  public void closeActiveDrawer() {
    // The bottom drawer is closed through its composition so that the shelf above it closes too;
    // any other drawer is closed directly.
    if (mActiveDrawer == mBottomDrawer && mBottomDrawerComposition != null) {
      mBottomDrawerComposition.closeAll();
    } else if (mActiveDrawer != null) {
      mActiveDrawer.close();
    }
  }

  /**
   * Return name of active media player( which operates currently).
   */
  @Override
  public String getPlayer() {
    return mSelectedMediaPlayer;
  }


  /**
   * Обработчик нажатия на клавишу MENU
   */
  @Override
  public boolean onMenuKeyPressed() {
    // Toggles the menu drawer. Returns false when no menu manager was created, so the caller
    // treats the key as not consumed.
    if (mMenuManager != null) {
      mMenuManager.postToggle();
      return true;
    } else {
      return false;
    }
  }

  public boolean isCatchup() {
    return catchupData != null;
  }

  /**
   * Changes only the id; unlike setStreamUrl, it does not move the current values into history.
   */
  public static void setChannelId(long channelId) {
    mChannelId = channelId;
  }

  /**
   * Gestures are swallowed while an ad plays. A right swipe opens the left drawer when none is
   * open, dismisses the right drawer when that one is active, and otherwise queues the left drawer
   * to open after the active one closes. With the left drawer already active nothing changes.
   * Always returns true, consuming the gesture.
   */
  @Override
  public boolean onSwipeRight() {
    if (isPlayingAd()) {
      return true;
    }
    // The shelf is collapsed first so that it never stays expanded behind a side drawer.
    if (!mBottomDrawerComposition.isShelfClosed()) {
      mBottomDrawerComposition.closeAll();
    }
    if (mActiveDrawer == null) {
      mLeftDrawer.open();
    } else if (mRightDrawer == mActiveDrawer) {
      mRightDrawer.close();
    } else if (mLeftDrawer != mActiveDrawer){
      drawerOpener.setNextDrawer(mLeftDrawer).closeActive();
    }
    return true;

  }

  /**
   * Mirror of onSwipeRight: it opens the right drawer, dismisses the left one, or queues the right
   * drawer behind any other active drawer.
   */
  @Override
  public boolean onSwipeLeft() {
    if (isPlayingAd()) {
      return true;
    }
    if (!mBottomDrawerComposition.isShelfClosed()) {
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
   * Opens the bottom composition when nothing is open. On a fully open bottom drawer a second
   * swipe expands the shelf, while a bottom drawer still moving ignores the swipe. An active top
   * drawer closes, and any other active drawer is closed with the top drawer queued.
   */
  @Override
  public boolean onSwipeUp() {
    if (isPlayingAd()) {
      return true;
    }
    if (mActiveDrawer == null) {
      mBottomDrawerComposition.openDrawer();
    } else if (mBottomDrawer == mActiveDrawer) {
      if (mBottomDrawer.getState() != Drawer.State.OPEN) {
        return true ;
      }
      mBottomDrawerComposition.forceOpenShelf();
    } else if (mTopDrawer == mActiveDrawer) {
      mTopDrawer.close();
    } else if (mActiveDrawer != mTopDrawer){
      drawerOpener.setNextDrawer(mTopDrawer).closeActive();
    }

    return true;

  }
  /**
   * What a downward swipe opens depends on the menu type: type 1 opens the top drawer, every other
   * type the bottom composition. An active bottom or top drawer closes, and any other drawer is
   * replaced by the top drawer through drawerOpener.
   */
  @Override
  public boolean onSwipeDown() {
    if (isPlayingAd()) {
      return true;
    }
    if (mActiveDrawer == null) {
      if(App.getMenuType() == 1) {
        mTopDrawer.open();
      } else {
        mBottomDrawerComposition.openDrawer();
      }
    } else if (mBottomDrawer == mActiveDrawer) {
      mBottomDrawerComposition.closeAll();
    } else if (mTopDrawer == mActiveDrawer) {
      mTopDrawer.close();
    } else if (mActiveDrawer != mTopDrawer){
      drawerOpener.setNextDrawer(mTopDrawer).closeActive();
    }
    return true;
  }

  /**
   * A tap toggles the bottom composition and then closes the top drawer. A NullPointerException
   * from any drawer field that is not yet set is printed, and the tap is still consumed.
   */
  @Override
  public boolean onTap() {
    Logger.e("MobileTVMainActivity", "On tap");
    try {
      if (isPlayingAd()) {
        return true;
      }
      if (mActiveDrawer == null) {
        mBottomDrawerComposition.openDrawer();
      } else {
        closeActiveDrawer();
      }

      if(mTopDrawer != null) {
        mTopDrawer.close();
      }
    } catch (NullPointerException npe) {
      npe.printStackTrace();
    }

    return true;
  }

  /*
  Check if there is VOD category set as editors pick and if there are any VODs - will populate it
   */
  private void showEditorsPickListing() {
    Logger.e("MobileTVMainActivity", "Checking VOD categories before adapter: " + VODData.categories.size());
    // Without a configured main VOD category, the row stays hidden as initEditorsPickListing left
    // it. When no videos are cached, the views are shown and the category is fetched; cached
    // videos are bound at once.
    final VODCategory editorsPickCategory = VODData.getMainCategory();
    if(editorsPickCategory == null) {
      return;
    }

    // check if there are some VODs already present
    if(App.getSelf().getEditorsPickVideos() == null || App.getSelf().getEditorsPickVideos().size() == 0) {
      if(rvEditorsPickListing != null) {
        rvEditorsPickListing.setVisibility(View.VISIBLE);
      }

      if (tvEditorsPickCaption != null) {
        tvEditorsPickCaption.setVisibility(View.VISIBLE);
      }

      Logger.e("MobileTVMainActivity", "Starting download of category: " + editorsPickCategory.getName());
      /* now start fetching the VODs of the category */
      if (AppData.getVodSearchBaseUrl() != null) {
        int categoryId = editorsPickCategory.getId();
        // For example, base URL B and category 7 give B/category_id/7.
        String url = AppData.getVodSearchBaseUrl() + "/category_id/" + categoryId;
        Logger.e("MobileTVMainActivity", "Editors pick listing URL: " + url);
        SpectarRestClient.VOD.getVODbyUrl(url, new JsonHttpResponseHandler() {

          // Some responses arrive as text. They are parsed here and passed to the JSONObject
          // overload, and text that is not JSON goes to onFailure.
          @Override
          public void onSuccess(String response) {
            try {
              JSONObject jsonResponse = new JSONObject(response);
              onSuccess(jsonResponse);
            } catch (JSONException e) {
              e.printStackTrace();
              onFailure(e, "Couldn't parse response.");
            }
          }

          // EvaluateData takes exactly two parameters in this order: the JSON response, then the
          // holder. The category is passed as the holder.
          @Override
          public void onSuccess(JSONObject response) {
            Logger.e("MobileTVMainActivity", "Category download finished. Starting Evaluating data.");
            new EvaluateData(MainActivity.this).execute(response, editorsPickCategory);
          }

          @Override
          public void onSuccess(JSONArray response) {
            Logger.e("MobileTVMainActivity", "Category download onSuccess(JSONArray");
          }

          @Override
          public void onSuccess(int statusCode, JSONObject response) {
            Logger.e("MobileTVMainActivity", "Category download onSuccess(statusCode): " + statusCode);
          }

          @Override
          public void onFailure(Throwable error, JSONObject response) {
            Logger.e("MobileTVMainActivity", "Category download onFailure: " + response.toString());
            error.printStackTrace();
          }
        });
      }
    } else {
      if(!MyRecyclerView.shouldAutoHide) {
        this.tvEditorsPickCaption.setVisibility(View.VISIBLE);
        this.rvEditorsPickListing.setVisibility(View.VISIBLE);
      }
      initEditorsPickListingAdapter(App.getSelf().getEditorsPickVideos());
    }
  }

  /**
   * Looks up the editors' pick views once and starts with the caption and row hidden. The toggle
   * button is shown and wired to toggleEditorsPick, and the row scrolls horizontally.
   */
  private void initEditorsPickListing() {

    if(ivToggleEditorsPick == null) {
      ivToggleEditorsPick = (ImageView) findViewById(R.id.ivToggleEditorsPick);
    }
    if(ivToggleEditorsPick != null) {
      ivToggleEditorsPick.setVisibility(View.VISIBLE);
      ivToggleEditorsPick.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Logger.e("MobileTVMainActivity", "Toggle Editors Pick onClick");
          toggleEditorsPick();
        }
      });
    }


    if(tvEditorsPickCaption == null) {
      tvEditorsPickCaption = (TextView) findViewById(R.id.tvEditorsPickCaption);
    }
    if (tvEditorsPickCaption != null) {
      tvEditorsPickCaption.setVisibility(View.GONE);
    }

    if (rvEditorsPickListing == null) {
      rvEditorsPickListing = (RecyclerView) findViewById(R.id.rvEditorsPickListing);
    }
    if (rvEditorsPickListing != null) {
      LinearLayoutManager llm = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
      rvEditorsPickListing.setLayoutManager(llm);
      rvEditorsPickListing.setVisibility(View.GONE);
    }
  }

  /**
   * Builds the player screen in a fixed order: Cast session manager, base class setup, data source
   * factories and player helpers, layout for the app type, editors' pick, player view, overlay and
   * network checks, then drawers and panels, and finally deep-link handling. initDrawers must run
   * before initProgrammesListForChannel and initQuickLook, which look up views inside the drawers
   * and the shelf.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.e("MobileTVMainActivity", "onCreate");
    Logger.e("MobileTVMainActivity", "onCreate previous activity: " + App.getPreviousActivity());

    created = true;
    canRunAd = true;

    // The session manager is fetched before super.onCreate. If Cast cannot be set up, the failure
    // is reported and Cast stays off.
    try {
      mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
    } catch (Exception e) {
      mSessionManager = null;
      SpectarRestClient.reportExceptionToCrashlytics(e, "Failed to instantiate SessionManager: " + e.getMessage(), null);
    }
    super.onCreate(savedInstanceState);
    App.updateNpvrReminders();

    shouldAutoPlay = true;
    // The factories are built once per activity and reused by every media source that
    // buildMediaSource creates.
    mediaDataSourceFactory = buildDataSourceFactory(true);
    manifestDataSourceFactory = buildManifestDataSourceFactory();
    mainHandler = new Handler();
    window = new Timeline.Window();
    seekDispatcher = PlaybackControlView.DEFAULT_CONTROL_DISPATCHER;


    App.getDefaultTracker().setScreenName("Live Activity");
    App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

    // block screenshots and screen recording of the video
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

    // The history fields are static, so they are reset here; startPrevious then cannot return to a
    // channel played by an earlier instance.
    sStreamUrlOld = null;
    mLogoUrlOld = null;
    mChannelIdOld = -1;
    mChannelAspectRatioOld = -1f;

    Logger.e("MobileTVMainActivity", "Intent:" + getIntent());
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();

    // A positive channelId extra selects the channel before the panels are built.
    if (bundle != null && bundle.getLong("channelId") > 0)
    {
      MainActivity.setChannelId(bundle.getLong("channelId"));
    }

    // The HRT app type uses its own layout with a Cast button, visible only while Cast devices are
    // available.
    if ( App.getCurrentType() == App.Type.HRT ) {
      setContentView(R.layout.hrt_video);
      mMediaRouteButton = (MediaRouteButton)findViewById(R.id.media_route_button);

      if ( mMediaRouteButton != null ) {
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
        try {
          mCastContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
          mCastContext = null;
        }

        if ( mCastContext != null && mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE ) {
          mMediaRouteButton.setVisibility(View.VISIBLE);
          showIntroductoryOverlay();
        }

        // Registered in onResume and removed in onPause. It hides the button when devices
        // disappear and shows it again with the introductory overlay when they return.
        mCastStateListener = new CastStateListener() {
          @Override
          public void onCastStateChanged(int newState) {
            if(newState == CastState.NO_DEVICES_AVAILABLE) {
              mMediaRouteButton.setVisibility(View.GONE);
            } else {
              if(mMediaRouteButton.getVisibility() == View.GONE) {
                mMediaRouteButton.setVisibility(View.VISIBLE);
                showIntroductoryOverlay();
              }
            }
          }
        };
      }
    } else {
      setContentView(R.layout.video);
    }

    if ( App.getCurrentType() == App.Type.HRT ) {
      initHRTApp();
    }


    initEditorsPickListing();
    showEditorsPickListing();

    /* init Google Ad */
    MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");


    playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
    // The library's on-screen controller is turned off; the layout's own buttons drive playback.
    playerView.setUseController(false);
    playerView.setUseArtwork(true);
    playerView.requestFocus();

    videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);

    CookieHandler current = CookieHandler.getDefault();
    // The handler is replaced only when a different one is installed.
    if (current != defaultCookieManager) {
      CookieHandler.setDefault(defaultCookieManager);
    }

    // Registered here and unregistered in onDestroy, with this activity as the listener.
    audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
    audioCapabilitiesReceiver.register();
    TextView menuCaption = (TextView)findViewById(R.id.menu_caption);
    if(menuCaption != null)
      menuCaption.setText(L10N.getTarget("video/lbl_title", "Channels"));

    mVideoErrorOverlay = findViewById(R.id.error_overlay);

    // overlay subview
    if (mOverlay == null)
    {
      // mOverlay comes from the base class and is inflated only when it is not set yet.
      LayoutInflater inflater = getLayoutInflater();
      mOverlay = inflater.inflate(R.layout.loader_animation, null);
    }

    showOverlay(mLogoUrl);

    // The data3g setting defaults to false here, while onResume and openVideo read it with a
    // default of true.
    final boolean mobileDataAllowed = App.getStorage().readBoolean("data3g", false);
    Network.ConnectionStatus connStatus = Network.getConnectionStatus(this);

    // On mobile data without permission the user can only leave the screen; with no connection at
    // all, the same happens with a different message.
    if(connStatus.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
      if(!mobileDataAllowed) {
        showError(L10N.getTarget("messages/lbl_warning", L10N.getTarget("messages/lbl_warning")),
            L10N.getTarget("messages/lbl_popup_3g_disabled", "Communication over mobile netowork is disabled. You can enable it in User settings."),
            new ErrorPopupCallback() {
          @Override
          public void onClose() {
            performActionBack();
          }
        });
      }
    } else if(connStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {
      //internet connection not available
      showError(L10N.getTarget("messages/lbl_warning", L10N.getTarget("messages/lbl_warning")),
          L10N.getTarget("messages/lbl_error_no_internet_connection"),
          new ErrorPopupCallback() {
        @Override
        public void onClose() {
          performActionBack();
        }
      });
    }

    // The network listener is registered only when mobile data is not allowed. A later switch to
    // mobile data pauses playback and offers only the way back.
    if(!mobileDataAllowed){
      // Set listener to catch network status changes.
      Network.setConnectionStatusListener(this, new Network.ConnectionStatusListener() {
        @Override
        public void onStatusChanged(final Network.ConnectionStatus oldConnectionStatus, final Network.ConnectionStatus newConnectionStatus, final String extraInfo) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Logger.i("MobileTVMainActivity", "Network status changed from [" + oldConnectionStatus + "] to [" + newConnectionStatus + "], extraInfo = " + extraInfo);
              if(newConnectionStatus.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
                pausePlay();
                showError(L10N.getTarget("messages/lbl_warning", L10N.getTarget("messages/lbl_warning")),
                    L10N.getTarget("messages/lbl_popup_3g_disabled", "Communication over mobile netowork is disabled. You can enable it in User settings."),
                    new ErrorPopupCallback() {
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

    // Init Epg
    initChannelList();
    initDrawers();
    initProgrammesListForChannel(getChannelId());
    initQuickLook();

    // The activity toggle is wired, and so is the main menu inside the top or menu drawer, chosen
    // by the menu type.
    setupActivityToggle((SelectorMenu)findViewById(R.id.menu_toggle));
    SelectorMenu sm = null;
    if(App.getMenuType() == 1) {
      sm = (SelectorMenu) mTopDrawer.findViewById(R.id.menu_main);
    } else if(App.getMenuType() == 2) {
      sm = (SelectorMenu) mMenuDrawer.findViewById(R.id.menu_main);
    }
    setupActivitySelector(sm);

    // Debugging Hierarchy Viewer debug facilities
    if (useHierarchyViewer) {
      ViewServer.get(this).addWindow(this);
    }

    screenInfo = new ScreenInfo(getWindowManager().getDefaultDisplay());

    screenWidth = screenInfo.getWidth();
    screenHeight = screenInfo.getHeight();

    // With selectMkd set, this call picks Macedonian subtitles without showing the popup when the
    // channel offers them.
    selectMkd = true;
    showSubtitlesPopup(findViewById(R.id.imgBtnSubtitles));

    // A VIEW intent is kept on App so that it survives until startPlayerFromIntentData clears it.
    if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
      App.browsableIntent = intent;
    }

    // Deep links arrive either as that VIEW intent or as extras with both a channel id and a
    // programme id. Playback starts only once the base class has resolved the intent data.
    if (App.browsableIntent != null || (bundle != null && bundle.getLong("channelId") != 0 && bundle.getString("programId") != null)) {
      resolveImplicitIntentData(App.browsableIntent != null ? App.browsableIntent : intent);
      if (isIntentDataResolved()) {
        startPlayerFromIntentData();
      }
    }
  }

  /**
   * Fallback used by the error popups: plays the first channel of the channel map.
   */
  private void startFirstChannel() {
    if(EPGData.channelMap == null)
      return;

    startStreamByChannelId(EPGData.channelMap.toArray()[0].id);
  }

  /**
   * Hides the editors' pick row 10 seconds from now. The Timer runs on its own thread, so the hide
   * is posted through a Handler created here on the calling thread, which is the UI thread for
   * every caller in this file.
   */
  private void startEditorsPickHideTimer() {
    timerHandler = new Handler();
    editorsPickHideTimer = new Timer();
    editorsPickHideTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        timerHandler.post(new Runnable() {
          @Override
          public void run() {
            hideEditorsPickListing();
          }
        });
      }
    }, 10000L);

  }

  /**
   * Cancels the pending hide and starts a new 10-second countdown. dispatchTouchEvent calls this
   * on each touch while the row is visible.
   */
  private void resetEditorsPickHideTimer() {
    if (editorsPickHideTimer != null) {
      editorsPickHideTimer.cancel();
      editorsPickHideTimer.purge();
    }
    startEditorsPickHideTimer();
  }

  private void hideEditorsPickListing() {

    if (tvEditorsPickCaption != null) {
      tvEditorsPickCaption.setVisibility(View.GONE);
    }
    if (rvEditorsPickListing != null) {
      rvEditorsPickListing.setVisibility(View.GONE);
    }
  }


  /**
   * Shows the row only when both the row and its caption are hidden, and restarts the hide
   * countdown; in any other state both are hidden.
   */
  private void toggleEditorsPick() {
    if (rvEditorsPickListing != null) {
      if ((rvEditorsPickListing.getVisibility() == View.GONE || rvEditorsPickListing.getVisibility() == View.INVISIBLE)
          && (tvEditorsPickCaption.getVisibility() == View.GONE || tvEditorsPickCaption.getVisibility() == View.INVISIBLE)) {
        tvEditorsPickCaption.setVisibility(View.VISIBLE);
        rvEditorsPickListing.setVisibility(View.VISIBLE);
        resetEditorsPickHideTimer();
      } else {
        tvEditorsPickCaption.setVisibility(View.GONE);
        rvEditorsPickListing.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Only the row's visibility counts; the caption is not checked.
   */
  private boolean isEditorsPickShowed() {
    if (rvEditorsPickListing == null) {
      return false;
    }
    boolean isShowed = false;


    if (rvEditorsPickListing.getVisibility() == View.VISIBLE) {
      isShowed = true;
    }
    return isShowed;
  }

  /**
   * The renderer index comes from the button's tag, so a tag of 1 opens the dialog for renderer 1.
   * Nothing opens before the player has mapped tracks.
   */
  public void showMultipleAudioPopup(View view) {
    Logger.e("MobileTVMainActivity", "showMultipleAudioPopup");
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo != null) {
      trackSelectionHelper.showSelectionDialog(this, "", mappedTrackInfo, Integer.parseInt(view.getTag().toString()), view);
    }
  }

  /**
   * Builds a fresh popup of subtitle languages on each call. Item ids are the index plus
   * ID_OFFSET, the keys sqi and srb are labelled alb and srp, and the checked item is the one
   * picked before, otherwise the stored subtitleLanguage or the first entry. Picking an item
   * restarts the current channel on that subtitle's stream URL.
   */
  public void showSubtitlesPopup(View view) {
    Logger.e("MobileTVMainActivity", "showSubtitlesPopup view:" + view);

    popupSubtitles = new PopupMenu(this, view);
    Menu menu = popupSubtitles.getMenu();
    if (subtitlesKeys != null) {
      String userSelectedLocale = App.getStorage().readString("subtitleLanguage", "");
      int indexMkd = -1;
      for (int i = 0; i < subtitlesKeys.size(); i++) {
        String key = subtitlesKeys.get(i);
        // For the keys alb, srp and mkd at indexes 0 to 2, mkd gets id 4, which points back to
        // subtitlesUrls index 2.
        if (key.equalsIgnoreCase("mkd")) {
          indexMkd = i + ID_OFFSET;
        } else if (key.equalsIgnoreCase("sqi")) {
          key = "alb";
        } else if (key.equalsIgnoreCase("srb")) {
          key = "srp";
        }
        MenuItem menuItem = menu.add(0, i + ID_OFFSET, 0, key).setCheckable(true);
        if (miSelectedSubtitle != null) {
          if (miSelectedSubtitle.getItemId() == menuItem.getItemId()) {
            menuItem.setChecked(true);
          }
        } else if (userSelectedLocale.equals(key) || i == 0) {
          menuItem.setChecked(true);
        }
      }
      // Auto-selection switches the stream only when subtitle URLs exist and the popup is
      // suppressed.
      if (selectMkd && indexMkd != -1 && subtitlesUrls != null) {
        miSelectedSubtitle = menu.findItem(indexMkd);
        startStream(subtitlesUrls.get(indexMkd - ID_OFFSET), mChannelId, mLogoUrl, mChannelAspectRatio);
      }
      popupSubtitles.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          String url = null;
          if (MainActivity.this.subtitlesUrls != null) {
            miSelectedSubtitle = item;
            url = subtitlesUrls.get(item.getItemId() - ID_OFFSET);
            startStream(url, mChannelId, mLogoUrl, mChannelAspectRatio);
          }
          Logger.e("MobileTVMainActivity", "showSubtitlesPopup url: " + url);
          popupSubtitles = null;
          return true;
        }
      });
    }
    // The popup is shown only for calls from the user. The flag is then cleared, so the next call
    // shows the popup.
    if (!selectMkd) {
      popupSubtitles.show();
    }
    selectMkd = false;
  }

  /**
   * Returns true only while a player exists.
   */
  private boolean onTrackItemClick(MenuItem item, int mediaTrackType) {
    return player != null;
  }

  /**
   * Audio formats are named by their language. Any other format, or an audio format without a
   * language, is named unknown.
   */
  private String buildTrackName(Format format) {
    String trackName = "";
    if (MimeTypes.isAudio(format.containerMimeType)) {
      trackName = format.language;
    }

    return trackName == null || trackName.length() == 0 ? "unknown" : trackName;
  }

  /**
   * Initialization of the TV Application fragment graphics
   */
  private void initHRTApp() {
    // Finds the HRT control buttons and wires start over, pause, back to live and the menu button.
    more = findViewById(R.id.more);
    catchupMore = findViewById(R.id.catchup_more);
    startOver = (ImageView) findViewById(R.id.start_over);
    pause = (ImageView) findViewById(R.id.pause);
    backToLive = (ImageView) findViewById(R.id.live);
    fbShare = findViewById(R.id.fb_share);
    twitterShare = findViewById(R.id.twitter_share);
    menu = (ImageView) findViewById(R.id.menu);
    canBackwardOrForward = false;

    if (canBackwardOrForward) {
      iv30sBackward = (ImageView) findViewById(R.id.iv30sBackward);
      iv30sForward = (ImageView) findViewById(R.id.iv30sForward);
    }

    // The back-to-live button starts visible only when a catchup programme is already set.
    if (isCatchup()) {
      backToLive.setVisibility(View.VISIBLE);
    } else {
      backToLive.setVisibility(View.GONE);
    }
    // Start Over button functionality
    startOver.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Start over replays the current programme from its beginning, because startProgrammeItem
        // sets the delay to the time since the programme started. The pause offset is cleared
        // first so that resumePlay doesn't add to it.
        if (player == null) {
          return;
        }
        videoIsPaused = false;
        pause.setImageResource(R.drawable.channel_pause);
        pausedAt = 0;
        backToLive.setVisibility(View.VISIBLE);
        if (isCatchup()) {
          startProgrammeItem(catchupData);
        } else if (mProgramme != null) {
          startProgrammeItem(mProgramme);
        }
      }
    });
    // Pause button functionality
    pause.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // While casting, the button toggles the receiver. Otherwise it toggles the local player,
        // or prepares a new one when none exists, autoplaying unless paused.
        if (MainActivity.IS_CASTING) {
          if (remoteMediaClient.isPlaying()) {
            remoteMediaClient.pause();
            pause.setImageResource(R.drawable.channel_play);
          } else {
            remoteMediaClient.play();
            pause.setImageResource(R.drawable.channel_pause);
          }
        } else if (player != null) {
          if (videoIsPaused == false) {
            pausePlay();
          } else {
            resumePlay();
          }
        } else {
          preparePlayer(!videoIsPaused);
        }
      }
    });
    // Back To Live button functionality
    backToLive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back to live drops all catchup and pause state and restarts the channel without delay.
        resetCatchupData();
        videoIsPaused = false;
        startStreamByChannelId(getChannelId());
        videoIsPaused = false;
        pause.setImageResource(R.drawable.channel_pause);
      }
    });
    if (menu != null) {
      menu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The menu button collapses the shelf and opens the menu drawer, or queues it when
          // another drawer is active.
          if (!mBottomDrawerComposition.isShelfClosed()) {
            mBottomDrawerComposition.closeAll();
          }
          if (mActiveDrawer == null) {
            mMenuDrawer.open();
          } else if (mActiveDrawer != mMenuDrawer) {
            drawerOpener.setNextDrawer(mMenuDrawer).closeActive();
          }
        }
      });
    }

  }

  /**
   * Fills the right-drawer guide for a channel: a NEXT UP section of programmes still to start,
   * extended into early tomorrow, plus pull-to-refresh that prepends earlier days. During catchup
   * the sections begin at the day of the replayed programme instead. On catchup channels, tapping
   * a programme that has started and is within catchup availability plays it as catchup.
   */
  private void initProgrammesListForChannel(long aChannelId) {
    today = Utilities.getTodaysDay();
    tomorrow = today.getNextDay();
    yesterday = today.getPreviousDay();

    // The list is cleared before the channel is resolved, so an unknown channel leaves an empty
    // guide.
    final UpNextListView programmesList = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);
    programmesList.setAdapter(null);
    programmesList.resetDays();
    programmesList.setTextPullToRefresh(L10N.getTarget("video/lbl_pull_to_load", "Pull to load previous day"));
    programmesList.setTextReleaseToRefresh(L10N.getTarget("video/lbl_release_to_load", "Release to load previous day"));
    programmesList.setTextRefreshing(L10N.getTarget("video/lbl_loading_epg", "Loading..."));
    Channel channel;
    if (EPGData.channelMap == null) {
      return;
    } else if (EPGData.channelMap.get(aChannelId) == null) {
      // The id may be an EPG channel id; that lookup is used when the id is not a channel map key.
      channel = getChannelByEpgId(aChannelId);
    } else {
      channel = EPGData.channelMap.get(aChannelId);
    }
    if (channel == null) {
      return;
    }
    mChannel = channel;
    final Channel finalChannel = mChannel;

    programmesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!finalChannel.isCatchupEnabled()) {
          return;
        }

        if (parent == null) {
          return;
        }
        // Adapter positions are shifted by one because of the header row.
        ProgrammeItem programmeItem = (ProgrammeItem) parent.getItemAtPosition(position + 1);//position + 1 because of the header item

        long secondsNow = System.currentTimeMillis() / 1000L;
        if (programmeItem != null && !programmeItem.isOutOfCatchupAvailability()) {

          // Any programme that has started qualifies; entries with dbId 0 are skipped.
          if ((programmeItem.stop <= secondsNow || programmeItem.start <= secondsNow)
              && programmeItem.dbId != 0) {
            startProgrammeItem(programmeItem);
            closeActiveDrawer();
          }
        }
      }
    });
    todayProgrammes = channel.programmesMap.get(today);
    tomorrowProgrammes = channel.programmesMap.get(tomorrow);
    final SafeList<ProgrammeItem> todayProgrammes = this.todayProgrammes;
    final SafeList<String> programmeListHeader = new SafeList<String>();
    final SafeList<SafeList<ProgrammeItem>> programmeList = new SafeList<SafeList<ProgrammeItem>>();
    SafeList<ProgrammeItem> list = new SafeList<ProgrammeItem>();

    // Holds the current epoch time in seconds, not the seconds since midnight. NEXT UP therefore
    // keeps today's programmes that start from now on, leaving out hidden programmes and hidden
    // channels.
    long secondsFromMidnight = System.currentTimeMillis() / 1000L;
    for (ProgrammeItem programme : this.todayProgrammes) {
      if (programme.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN) {
        if (programme.start >= secondsFromMidnight) {
          list.add(programme);
        }
      }
    }
    // The guide ends here when today's list is empty.
    ProgrammeItem lastElement = todayProgrammes.safeGet(todayProgrammes.size() - 1);
    if (lastElement == null) {
      return;
    }
    ProgrammeItem firstEl = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
    // Stops when there is neither a current programme nor any upcoming one.
    if ((firstEl == null && (list.size() == 0 || list.get(0) == null))) {
      return;
    }
    // Tomorrow's programmes after today's last stop are appended until a start hour passes the
    // current hour or 06:00. At 22:30, entries at 00:30 and 06:00 are kept and 06:15 stops the
    // loop; at 03:10, an entry at 04:00 already stops it.
    String[] time = Utilities.getLocalTime(System.currentTimeMillis() / 1000, "HH:mm").split(":");
    int hour = Integer.parseInt(time[0]);
    ArrayList<ProgrammeItem> list1 = new ArrayList<>(tomorrowProgrammes);
    for (ProgrammeItem programmeItem : list1) {
      if (programmeItem.start >= lastElement.stop
          && programmeItem.getParentState() != ParentState.HIDDEN
          && channel.getParentState() != ParentState.HIDDEN) {
        time = Utilities.getLocalTime(programmeItem.start, "HH:mm").split(":");
        int startHour = Integer.parseInt(time[0]);
        int startMin = Integer.parseInt(time[1]);
        if (startHour > hour || startHour == 6 && startMin > 0 || startHour > 6) {
          break;
        }
        list.add(programmeItem);
      }
    }

    programmeList.add(list);
    programmeListHeader.add(L10N.getTarget("video/lbl_next", "NEXT UP"));

    // The adapter reads the header and section lists by reference, so later add(0, ...) calls
    // followed by notifyDataSetChanged extend the view.
    final ProgrammesAdapter adapter = new ProgrammesAdapter(MainActivity.this, programmeListHeader, programmeList, isCatchup());
    if (!isCatchup()) {
      programmesList.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    } else {//if playing a catchup
      programmesList.setAdapter(adapter);
      // Each day is inserted at index 0, so prepending the reversed list leaves the days in the
      // order getNextDaysCatchup returned them, followed by NEXT UP. Today's section is labelled
      // Today, and other days get their own labels.
      Day currentDayOfCatchup = Utilities.getDayOfCatchupProgrammeItem(channel.programmesMap, catchupData);
      if (currentDayOfCatchup != null) {
        programmesList.currentDay = currentDayOfCatchup.getDayNumber();
        ArrayList<Day> daysCatchup = currentDayOfCatchup.getNextDaysCatchup(channel.programmesMap);
        Collections.reverse(daysCatchup);
        for (Day day : daysCatchup) {
          SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
          SafeList<ProgrammeItem> items = channel.programmesMap.get(day);
          long seconds = System.currentTimeMillis() / 1000L;
          // Stops at the first programme that starts after now, relying on start-time order.
          for (ProgrammeItem programmeItem1 : items) {
            if (programmeItem1.start > seconds) {
              break;
            }
            l.add(programmeItem1);
          }
          if (day.compareTo(today) == 0) {
            programmeListHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
          } else {
            programmeListHeader.add(0, day.label());
          }
          programmeList.add(0, l);
          adapter.notifyDataSetChanged();
        }
        if (currentDayOfCatchup == Utilities.getTodaysDay()) {
          programmesList.setNewDay(0);
        } else {
          programmesList.setNewDay();
        }
      }
    }

    // Channels without catchup show no pull-to-refresh text.
    if (!channel.isCatchupEnabled()) {
      programmesList.setTextPullToRefresh(""); //hide pull to refresh option
      programmesList.setTextReleaseToRefresh("");
      programmesList.setTextRefreshing("");
    }


    final Channel finalChannel2 = channel;
    final long finalSecondsFromMidnight1 = secondsFromMidnight;
    // Each pull adds one earlier section. Outside catchup, the first pull, while the list reports
    // day 2, prepends the part of today that started before now; later pulls prepend whole
    // previous days that have visible programmes. In catchup, every pull prepends the previous
    // day.
    programmesList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (!isCatchup()) {//if not catchup programme - pull to refresh is for today's programmes
          if (programmesList.getCurrentDay() == 2) {
            SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
            for (ProgrammeItem programmeItem : MainActivity.this.todayProgrammes) {
              if (finalChannel2.getParentState() == ParentState.HIDDEN || programmeItem.getParentState() == ParentState.HIDDEN) {
                continue;
              }
              if (programmeItem.start >= finalSecondsFromMidnight1) {
                break;
              }
              l.add(programmeItem);
            }
            programmesList.setNewDay();
            programmeListHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
            programmeList.add(0, l);
            adapter.notifyDataSetChanged();
          } else {
            Day prevDay = programmesList.getPreviousDay();
            if (prevDay == null) {
              programmesList.onRefreshComplete();
              return;
            }
            SafeList<ProgrammeItem> items = finalChannel.programmesMap.get(prevDay);
            SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
            for (ProgrammeItem programmeItem : items) {
              if (programmeItem.getParentState() == ParentState.HIDDEN || finalChannel.getParentState() == ParentState.HIDDEN) {
                continue;
              }
              l.add(programmeItem);
            }
            if (l.size() > 0) {
              programmeListHeader.add(0, prevDay.label());
              programmeList.add(0, l);
              adapter.notifyDataSetChanged();
            }
          }
          programmesList.setNewDay();
          programmesList.onRefreshComplete();
        } else {// if it is for catchup programmes
          Day prevDay = programmesList.getPreviousDay();
          if (prevDay == null) {
            programmesList.onRefreshComplete();
            return;
          }
          SafeList<ProgrammeItem> items = finalChannel.programmesMap.get(prevDay);
          SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
          for (ProgrammeItem programmeItem : items) {
            if ((programmeItem.getParentState() == ParentState.HIDDEN || finalChannel.getParentState() == ParentState.HIDDEN)) {
              continue;
            }
            l.add(programmeItem);
          }
          if (l.size() > 0) {
            programmeListHeader.add(0, prevDay.label());
            programmeList.add(0, l);
            adapter.notifyDataSetChanged();
          }
          programmesList.setNewDay();
          programmesList.onRefreshComplete();
        }
      }
    });
  }

  /**
   * Shows the multiple-audio button only when the current tracks include more than one audio
   * track; it is called once the player is ready.
   */
  private void tryToShowMultipleAudioButton() {
    MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
    int trackCount = trackSelectionHelper.getAudioTrackCount(info);
    if (trackCount > 1) {
      imgBtnMultipleAudio.setVisibility(View.VISIBLE);
    } else {
      imgBtnMultipleAudio.setVisibility(View.GONE);
    }
    Logger.e("MobileTVMainActivity", "Trying to show MA button player:" + player + " track count: " + trackCount + " ");
  }

  /**
   * The scaling button is hidden when forceFullscreen is stored as true and shown otherwise.
   */
  private void setupScaling(View scale) {
    if (scale == null) {
      return;
    }

    boolean forceFullscreen = App.getStorage().readBoolean("forceFullscreen", false);

    if (forceFullscreen) {
      scale.setVisibility(View.GONE);
      return;
    }

    scale.setVisibility(View.VISIBLE);

    scale.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }

      // Flips the button's selected state and returns the state it had before.
      private boolean isSelected(View button) {
        boolean result = button.isSelected();

        button.setSelected(!result);

        return result;
      }
    });
  }

  /**
   * Calls only openVideo, which rebuilds the player for the current stream.
   */
  private void checkSubscription() {
    openVideo();
  }

  @Override
  protected void onStart() {
    super.onStart();
    stopped = false;
    if (!created) {
      initChannelList();
      initDrawers();
      initProgrammesListForChannel(getChannelId());
      initQuickLook();
      openVideo();
    }
  }

  /**
   * Rebuilds the channel list items and redraws the list. When Item reports its data, the observer
   * records the playing channel's position plus the list's fromTop offset.
   */
  public void refreshAdapter(){
    Item items = new Item(getApplicationContext(), new Item.DataObserver(){

      @Override
      public void onDataObtained(Object item) {
        ArrayList<MyListItem> its = (ArrayList<MyListItem>) item;
        for (MyListItem it: its){
          if (it.channelId == getChannelId()){
            channelPosition = its.indexOf(it)+mChannelList.fromTop();
          }
        }
      }
    });
    mChannelListAdapter.refreshItems(items.getItems());
    mChannelList.requestLayout();
  }

  /**
   * Binds the channel list, falling back to the channel map when Item yields nothing. An overlay
   * handler turns horizontal drags into list scrolling, and a lift without a drag picks the list's
   * current item; item clicks do the same for the clicked row. Picking another channel goes
   * through the PIN check and then switches the stream.
   */
  public void initChannelList(){
    if(mChannelList == null){
      mChannelList = (ScrollingListView)findViewById(R.id.lista);
    }
    final ArrayList<MyListItem> items = new Item(getApplicationContext(), new Item.DataObserver(){

      @Override
      public void onDataObtained(Object item) {
        ArrayList<MyListItem> its = (ArrayList<MyListItem>) item;
        for (MyListItem it: its){
          if (it.channelId == getChannelId()){
            channelPosition = its.indexOf(it)+mChannelList.fromTop();
          }
        }
      }
    }).getItems();

    if (items.size() == 0 && EPGData.channelMap != null){
      mChannelListAdapter = new MyListAdapter(MainActivity.this, EPGData.channelMap.toArrayList());
    } else {
      mChannelListAdapter = new MyListAdapter(MainActivity.this, items);
    }

    mChannelList.setAdapter(mChannelListAdapter);

    mChannelList.setOverlayTouchHandler(new View.OnTouchListener() {

      @Override
      public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
          // The down event is copied and its x kept. Nothing goes to the list yet, since the
          // gesture may turn into a tap.
          case MotionEvent.ACTION_DOWN: {
            touched = MotionEvent.obtain(event);
            firstX = event.getX();
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            if (swiping) {
              mChannelList.onTouchEvent(event);
              break;
            }
            // Past 5 px of horizontal travel the gesture becomes a swipe. The saved down event is
            // replayed first so that the list sees a complete gesture, followed by the move.
            if (Math.abs(event.getX() - firstX) > 5) {
              swiping = true;
              mChannelList.onTouchEvent(touched);
              mChannelList.onTouchEvent(event);
              break;
            }
            break;
          }
          case MotionEvent.ACTION_UP: {
            if (swiping) {
              swiping = false;
              mChannelList.onTouchEvent(event);
              break;
            }
            // A tap shows the pressed state for 10 ms as feedback.
            v.setPressed(true);
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                  @Override
                  public void run() {
                    v.setPressed(false);
                  }
                }, 10);
              }
            });

              MyListItem item = null;
              if (mChannelListAdapter.getItems().size() > 0) {
                // The item is the one at the list's getCurrentProgram index, not the row under the
                // finger.
                item = (MyListItem) mChannelListAdapter.getItems().get(mChannelList.getCurrentProgram());
              }

              final MyListItem listItem = item;

            // Only a different channel is switched to. When enterPinInt returns false, the item's
            // logo overlay is shown; onSuccess then switches the stream and onFailure removes the
            // overlay.
            if (item != null && getChannelId() != item.channelId && !enterPinInt(5, item.ratingInt, item.channelRatingInt, item.isAdultChannel, new PopupCallback() {

              @Override
              public void onSuccess() {
                // Mirrors startStream for the picked item, except that the channel list itself is
                // not rebuilt.
                canRunAd = true;
                videoIsPaused = false;
                if (listItem.isAdultChannel){
                  App.adultContentLocked = false;
                }
                resetCatchupData();
                channelPosition = mChannelList.getCurrentProgram()+mChannelList.fromTop();
                setStreamUrl(listItem.streamUrl, listItem.channelId, listItem.icon, listItem.aspectRatio);

                showOverlay(listItem.icon);
                checkSubscription();
                initQuickLook(getChannelId());
                initProgrammesListForChannel((listItem).channelId);
              }

              @Override
              public void onFailure() {
                removeOverlay();
              }
            })) {
              showOverlay(item.icon);
            }
            return true;
          }
          default: {
            return true;
          }
        }
        return true;
      }
    });

    mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // Clicked positions include the fromTop rows, so they are shifted back before indexing
        // items.
        final int id = i - mChannelList.fromTop();
        if (id >= 0 && id < items.size()){
          final MyListItem item = items.get(id);

          mChannelList.scrollToProgram(i);
          if (getChannelId() != item.channelId && !enterPinInt(5, item.ratingInt, item.channelRatingInt, item.isAdultChannel, new PopupCallback() {

            @Override
            public void onSuccess() {
              canRunAd = true;
              videoIsPaused = false;
              if (item.isAdultChannel){
                App.adultContentLocked = false;
              }
              resetCatchupData();
              // The idle timer restarts, so if the new channel never becomes ready the error popup
              // follows.
              sIdleTimer.restart();
              channelPosition = i;
              setStreamUrl(item.streamUrl, item.channelId, item.icon, item.aspectRatio);
              showOverlay(item.icon);
              checkSubscription();
              initQuickLook(getChannelId());
              initProgrammesListForChannel(item.channelId);
            }

            @Override
            public void onFailure() {
              removeOverlay();
            }
          })) {
            showOverlay(item.icon);
          }
        }
      }
    });
  }

  /**
   * Looks up the five drawers and wires them together. A shared listener keeps mActiveDrawer, the
   * bottom composition and the More popup consistent, drawerOpener opens queued drawers, the menu
   * manager follows every drawer, and an idle callback closes whatever is open.
   */
  private void initDrawers(){

    mLeftDrawer = (Drawer)findViewById(R.id.left_drawer);
    mTopDrawer = (Drawer)findViewById(R.id.top_drawer);
    mMenuDrawer = (Drawer)findViewById(R.id.menu_drawer);
    mRightDrawer = (Drawer)findViewById(R.id.right_drawer);

    if (mMenuDrawer != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuDrawer.getLayoutParams();
      // The menu drawer is placed at the top edge of its parent.
      params.topMargin = 0;
      mMenuDrawer.setLayoutParams(params);
    }
    UpNextListView nextprograms = (UpNextListView)mRightDrawer.findViewById(R.id.next_programmes);
    // Scrolling the guide restarts the drawer idle timer, so the drawer doesn't close mid-scroll.
    nextprograms.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {
        Drawer.restartTimer();
      }

      @Override
      public void onScroll(AbsListView absListView, int i, int i1, int i2) {

      }
    });

    ScrollView menuScroll = (ScrollView) mMenuDrawer.findViewById(R.id.menu_drawer_scroll);
    if (menuScroll != null) menuScroll.setOnTouchListener(scrollListener);

    // Keeps the channel list scrolled to the playing channel at each state change of the left
    // drawer, and closes the More popup once the drawer is open.
    mLeftDrawer.addStateListener(new Drawer.StateListener() {

      @Override
      public void onOpen(Drawer drawer) {
        mChannelList.scrollToProgram(channelPosition);
      }

      @Override
      public void onOpened(Drawer drawer) {
        mChannelList.scrollToProgram(channelPosition);
        ((PopupLayout)findViewById(R.id.more)).close();
      }

      @Override
      public void onClosed(Drawer drawer) {
        mChannelList.scrollToProgram(channelPosition);
      }
    });

    mBottomDrawer = (Drawer)findViewById(R.id.bottom_drawer);

    if (mBottomDrawer != null) {
      mBottomDrawer.addStateListener(new Drawer.StateListener() {

        @Override
        public void onOpen(Drawer drawer) {
        }

        @Override
        public void onOpened(Drawer drawer) {
        }

        // The track and subtitle popups belong to the bottom drawer and are dismissed when it
        // closes.
        @Override
        public void onClosed(Drawer drawer) {
          if (trackSelectionHelper != null) trackSelectionHelper.removeSelectionDialog();
          if (popupSubtitles != null) popupSubtitles.dismiss();
        }
      });
    }

    Shelf shelf = (Shelf)findViewById(R.id.programmes_listing);
    // The composition couples the bottom drawer with the programmes shelf, so they open, close and
    // hide together.
    mBottomDrawerComposition = TwoStepDrawer.generateFrom(mBottomDrawer, shelf);

    Drawer.StateListener listener = new Drawer.StateListener() {

      // Opening any drawer restarts the idle timer and makes that drawer active. Side, top and
      // menu drawers hide the bottom composition, and the More popup opens only with the bottom
      // drawer.
      @Override
      public void onOpen(Drawer drawer) {
        Drawer.restartTimer();
        if (drawer != mBottomDrawer) mBottomDrawerComposition.hide();
        setActiveDrawer(drawer);
        Logger.d("MobileTVMainActivity", "mActiveDrawer = " + drawer.toString() + " ==> " + drawer.getTagStr() + " opened");
        if (drawer == mBottomDrawer) {
          ((PopupLayout)findViewById(R.id.more)).open();
        } else {
          ((PopupLayout)findViewById(R.id.more)).close();
        }
      }

      // Closing any drawer brings back the bottom composition, collapses the record buttons,
      // clears the active drawer and closes the composition.
      @Override
      public void onClosed(Drawer drawer) {
        if (trackSelectionHelper != null) trackSelectionHelper.removeSelectionDialog();
        if (drawer != mBottomDrawer) mBottomDrawerComposition.show();
        ((PopupLayout)findViewById(R.id.more)).close();
        hideRecordButtons();
        setActiveDrawer(null);
        mBottomDrawerComposition.closeAll();
        Logger.d("MobileTVMainActivity", "mActiveDrawer = null ==> all drawers closed");
      }
    };

    mLeftDrawer.addStateListener(listener);
    mTopDrawer.addStateListener(listener);
    mMenuDrawer.addStateListener(listener);
    mBottomDrawer.addStateListener(listener);
    mRightDrawer.addStateListener(listener);

    // When any drawer finishes closing, drawerOpener opens the drawer that a swipe handler queued.
    mLeftDrawer.addStateListener(drawerOpener);
    mTopDrawer.addStateListener(drawerOpener);
    mMenuDrawer.addStateListener(drawerOpener);
    mBottomDrawer.addStateListener(drawerOpener);
    mRightDrawer.addStateListener(drawerOpener);

    // After the idle period the active drawer closes, through the composition for the bottom
    // drawer, and the top drawer closes as well.
    Drawer.setOnIdleCallback(new Drawer.IdleCallback() {

      @Override
      public void onIdle() {
        Logger.v("MobileTVMainActivity", "Drawer idle period elapsed...");
        if (mActiveDrawer != null){
          if (mActiveDrawer == mBottomDrawer) {
            mBottomDrawerComposition.closeAll();
          } else {
            mActiveDrawer.close();
          }
        }
        if (mTopDrawer != null) mTopDrawer.close();
      }
    });

    if (App.getMenuType() == 1){
      mMenuManager = new MenuDrawerListenerExo(this, mTopDrawer);
    } else if (App.getMenuType() == 2){
      mMenuManager = new MenuDrawerListenerExo(this, mMenuDrawer);
    }

    mLeftDrawer.addStateListener(mMenuManager);
    mTopDrawer.addStateListener(mMenuManager);
    mMenuDrawer.addStateListener(mMenuManager);
    mBottomDrawer.addStateListener(mMenuManager);
    mRightDrawer.addStateListener(mMenuManager);


    // bringToFront moves each view to the end of its parent's children, so after this order the
    // right drawer is drawn above the others.
    mLeftDrawer.bringToFront();
    mTopDrawer.bringToFront();
    mMenuDrawer.bringToFront();
    mBottomDrawer.bringToFront();
    mRightDrawer.bringToFront();

    // Toggling the overlay's visibility makes it lay out and draw again after the drawers moved to
    // the front.
    if (mOverlay != null) {
      mOverlay.invalidate();
      mOverlay.setVisibility(View.GONE);
      mOverlay.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds the credits section once per programme: actors, directors and writers, each as a title
   * plus a text with one name per line, so [A, B] shows A with B on the next line. It runs only
   * after the credits are marked loaded. filledCredits turns repeat calls into no-ops until
   * initQuickLook or updateQuickLook resets both flags.
   */
  public void fillCredits() {
    if (emptyCredits || mCredits == null || mProgramme == null) return;

    if (filledCredits) return;

    removeProgress();

    filledCredits = true;
    emptyCredits = false;

    mCredits.removeAllViews();
    // A list whose first entry is a single space counts as empty.
    if (mProgramme.actors != null && mProgramme.actors.size() > 0 && !" ".equals(mProgramme.actors.get(0))) {

      TextView title1 = new TextView(getBaseContext());
      title1.setText(L10N.getTarget("video/lbl_actors", "Actors"));
      title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      title1.setGravity(Gravity.CENTER_VERTICAL);


      TextView cuurentProgrammeInfo1 = new TextView(getBaseContext());
      StringBuilder builder1 = new StringBuilder();
      cuurentProgrammeInfo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      int i = 0;
      for (String s : mProgramme.actors) {
        if (i == 0) {
          builder1.append(s);
        } else {
          builder1.append("\n").append(s);
        }
        i++;
      }

      cuurentProgrammeInfo1.setText(builder1.toString());
      cuurentProgrammeInfo1.setTextColor(getBaseContext().getResources().getColor(R.color.white));
      // Each section title gets a fixed row height of 24 dp.
      mCredits.addView(title1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(MainActivity.this).dp2px(24f).intValue()));
      mCredits.addView(cuurentProgrammeInfo1);
    }
    if (mProgramme.directors != null && mProgramme.directors.size() > 0 && !" ".equals(mProgramme.directors.get(0))) {

      TextView title1 = new TextView(getBaseContext());
      title1.setText(L10N.getTarget("video/lbl_director", "Director"));
      title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      title1.setGravity(Gravity.CENTER_VERTICAL);


      TextView cuurentProgrammeInfo1 = new TextView(getBaseContext());
      StringBuilder builder1 = new StringBuilder();
      cuurentProgrammeInfo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      int i = 0;
      for (String s : mProgramme.directors) {
        if (i == 0) {
          builder1.append(s);
        } else {
          builder1.append("\n").append(s);
        }
        i++;
      }

      cuurentProgrammeInfo1.setText(builder1.toString());
      cuurentProgrammeInfo1.setTextColor(getBaseContext().getResources().getColor(R.color.white));
      mCredits.addView(title1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(MainActivity.this).dp2px(24f).intValue()));
      mCredits.addView(cuurentProgrammeInfo1);
    }
    if (mProgramme.writers != null && mProgramme.writers.size() > 0 && !" ".equals(mProgramme.writers.get(0))) {

      TextView title1 = new TextView(getBaseContext());
      title1.setText(L10N.getTarget("video/lbl_writer", "Writer"));
      title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      title1.setGravity(Gravity.CENTER_VERTICAL);


      TextView cuurentProgrammeInfo1 = new TextView(getBaseContext());
      StringBuilder builder1 = new StringBuilder();
      cuurentProgrammeInfo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      int i = 0;
      for (String s : mProgramme.writers) {
        if (i == 0) {
          builder1.append(s);
        } else {
          builder1.append("\n").append(s);
        }
        i++;
      }

      cuurentProgrammeInfo1.setText(builder1.toString());
      cuurentProgrammeInfo1.setTextColor(getBaseContext().getResources().getColor(R.color.white));
      mCredits.addView(title1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(MainActivity.this).dp2px(24f).intValue()));
      mCredits.addView(cuurentProgrammeInfo1);
    }
  }

  public void removeProgress(){
    if (progress == null) return;
    progress.setVisibility(View.GONE);
  }

  public void showProgress(){
    if (progress == null) return;
    progress.setVisibility(View.VISIBLE);
  }

  public void initProgrammesItem() {

    initProgrammesListForChannel(getChannelId());
  }

  public void initQuickLook() {
    initQuickLook(getChannelId());
  }

  /**
   * Start of the stream window as last read into window, in seconds.
   */
  private long getPlayerWindowStartTimeSeconds() {
    return window.windowStartTimeMs / 1000;
  }

  // Fills the quick-look panel for the given channel: programme info, subtitles,
  // catchup, share and seek controls, then casting and PVR.
  private void initQuickLook(long channelId) {
    Logger.e("MobileTVMainActivity", "Entering initQuickLook(channelId:" + channelId + ")");
    programmesListing = (Shelf) findViewById(R.id.programmes_listing);
    channelLogo = (ImageView) programmesListing.findViewById(R.id.pl_current_programme_logo);
    currentProgrammeTitle = (TextField) programmesListing.findViewById(R.id.pl_current_programme_title);
    currentProgrammeDuration = (TextField) programmesListing.findViewById(R.id.pl_current_programme_duration);
    currentProgrammeStart = (TextField) programmesListing.findViewById(R.id.pl_current_programme_start);
    currentProgrammeEnd = (TextField) programmesListing.findViewById(R.id.pl_current_programme_end);
    currentProgrammeProgress = (ProgressIndicator) programmesListing.findViewById(R.id.pl_current_programme_progress);
    currentProgrammeProgressIndicator = currentProgrammeProgress;
    programmeImage = (ImageView) programmesListing.findViewById(R.id.programme_image);
    programmeDescription = (TextView) programmesListing.findViewById(R.id.programme_description);
    programmeStarRating = (TextView) programmesListing.findViewById(R.id.txtProgrammeStarRating);
    programmeStarRatingLabel = (TextView) programmesListing.findViewById(R.id.lblProgrammeStarRating);
    programmeIcon = (ImageView) programmesListing.findViewById(R.id.programme_type_icon);
    programmeType = (TextView) programmesListing.findViewById(R.id.programme_type_label);
    programmeRating = (TextView) programmesListing.findViewById(R.id.programme_rating);
    programmeSeasonNumber = (TextView) programmesListing.findViewById(R.id.lblSeasonNumber);
    programmeEpisodeNumber = (TextView) programmesListing.findViewById(R.id.lblEpisodeNumber);
    programmeParts = (TextView) programmesListing.findViewById(R.id.lblProgrammeParts);
    programmeEpisodeName = (TextView) programmesListing.findViewById(R.id.lblProgrammeEpisodeName);
    programmeOriginalName = (TextView) programmesListing.findViewById(R.id.lblProgrammeOriginalName);
    programmeSeriesInfoLayout = (LinearLayout) programmesListing.findViewById(R.id.seriesInfoLayout);
    imgBtnSubtitles = (ImageView) programmesListing.findViewById(R.id.iv_subtitles);
    credits = (LinearLayout) programmesListing.findViewById(R.id.credits_layout);
    progress = programmesListing.findViewById(R.id.progressBar);

    scroller = findViewById(R.id.credits_scroll);
    imgBtnMultipleAudio = (ImageView) programmesListing.findViewById(R.id.iv_multiple_audio);

    scroller.setOnTouchListener(scrollListener);

    // The shelf is unlocked here and locked again below only when there is no programme to show.
    programmesListing.hardUnlock();
    UrlImageViewHelper.setUrlDrawable(channelLogo, getChannelLogo());

    Channel channel;
    if (EPGData.channelMap == null) {
      return;
    }

    if (EPGData.channelMap.get(channelId) == null) {
      channel = getChannelByEpgId(channelId);
    } else {
      channel = EPGData.channelMap.get(channelId);
    }

    if (channel == null) {
      return;
    }

    // The subtitle lists are cleared and refilled in the fixed order alb, srp, mkd, adding only
    // the variants that the channel's closed captions provide.
    if (channel != null && channel.hasSubtitles()) {
      imgBtnSubtitles.setVisibility(View.VISIBLE);

      Logger.e("MobileTVMainActivity", "Adding subtitles to array:" + subtitlesKeys);
      if (subtitlesKeys == null)
        subtitlesKeys = new ArrayList<>();
      else
        subtitlesKeys.clear();

      if (subtitlesUrls == null)
        subtitlesUrls = new ArrayList<>();
      else
        subtitlesUrls.clear();
      Logger.e("MobileTVMainActivity", "Adding subtitles to array:" + subtitlesKeys);


      if (channel.getAssets().linear.closed_captions.subtitle_albanian != null) {
        subtitlesKeys.add("alb");
        subtitlesUrls.add(channel.getAssets().linear.closed_captions.subtitle_albanian);
      }
      if (channel.getAssets().linear.closed_captions.subtitle_serbian != null) {
        subtitlesKeys.add("srp");
        subtitlesUrls.add(channel.getAssets().linear.closed_captions.subtitle_serbian);
      }
      if (channel.getAssets().linear.closed_captions.subtitle_macedonian != null) {
        subtitlesKeys.add("mkd");
        subtitlesUrls.add(channel.getAssets().linear.closed_captions.subtitle_macedonian);
      }

      Logger.e("MobileTVMainActivity", "Adding subtitles to array size:" + subtitlesKeys.size());


    } else {

      if (imgBtnSubtitles != null)
        imgBtnSubtitles.setVisibility(View.GONE);

    }

    // The catchup button follows the channel's catchup flag.
    if (catchupMore != null) {
      if (channel != null && channel.isCatchupEnabled()) {
        catchupMore.setVisibility(View.VISIBLE);
      } else {
        catchupMore.setVisibility(View.GONE);
      }
    }


    final Channel finalChannel = channel;

    isRadio = channel.isRadio();

    if (isRadio) {

      // Radio channels show the channel poster as the player artwork and hide the video surface.
      // The URL check ignores a poster that finishes loading after another channel was chosen.
      UrlImageViewHelper.loadUrlDrawable(this, channel.getPosterUrl(), new UrlImageViewCallback() {
        @Override
        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
          if (!TextUtils.isEmpty(url) && url.equals(finalChannel.getPosterUrl())) {
            playerView.setDefaultArtwork(loadedBitmap);
            playerView.getVideoSurfaceView().setVisibility(View.INVISIBLE);
          }
        }
      });


    } else {
      playerView.setDefaultArtwork(null);
      playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
    }

    // Picks the programme on screen. Live playback asks Utilities.getFirstProgrammeItem for
    // today's list. Otherwise the moment being played is now - timeInPast, so 20:00 with a delay
    // of 3600 gives 19:00; catchupData is used when it spans that moment, and otherwise the
    // channel's programme at that offset.
    if (timeInPast == 0 && catchupData == null) {
      firstProgramme = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
    } else {
      long now = System.currentTimeMillis() / 1000;
      long timeInPastSeconds = now - timeInPast;
      boolean inside = catchupData != null && catchupData.start <= timeInPastSeconds && catchupData.stop >= timeInPastSeconds;

      if (inside) {
        firstProgramme = catchupData;
      } else {
        firstProgramme = Utilities.getFirstProgrammeItem(channel, timeInPast);
      }

    }

    currentProgrammeItem = firstProgramme;
    if (currentProgrammeItem != null) {
      previousProgramme = currentProgrammeItem.getPreviousProgramme();
      nextProgramme = currentProgrammeItem.getNextProgramme();
    }

    currentProgrammeProgress.setPercent(98);

    // Without a programme, the shelf shows the channel name and placeholder times, locks, and
    // hides start over, sharing and the seek buttons. The method then returns before the Cast and
    // recording setup.
    if (firstProgramme == null) {
      currentProgrammeTitle.setText(channel.name);
      currentProgrammeDuration.setText("");
      currentProgrammeStart.setText("--:--");
      if (currentProgrammeEnd != null) {
        currentProgrammeEnd.setText("--:--");
      }
      programmesListing.hardLock();
      currentProgrammeProgress.setPercent(0);
      currentProgrammeProgress.disable();

      startOver.setVisibility(View.INVISIBLE);
      if (fbShare != null) {
        fbShare.setVisibility(View.INVISIBLE);
        fbShare.setOnClickListener(null);
      }

      if (twitterShare != null) {
        twitterShare.setVisibility(View.INVISIBLE);
        twitterShare.setOnClickListener(null);
      }


      if (iv30sBackward != null) {
        iv30sBackward.setVisibility(View.GONE);
      }
      if (iv30sForward != null) {
        iv30sForward.setVisibility(View.GONE);
      }

      return;
    }

    if (currentProgrammeItem != null && currentProgrammeItem.channel != null && currentProgrammeItem.channel.isCatchupEnabled()) {

      // The seek buttons are wired only in layouts that have both views.
      if (iv30sBackward != null && iv30sForward != null) {

        iv30sBackward.setVisibility(View.VISIBLE);
        iv30sForward.setVisibility(View.VISIBLE);

        iv30sBackward.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (player == null)
              return;
            int streamType = getStreamType();
            // never true, so the catchup stream is always restarted below
            if (streamType != streamType) {
              long newPosition = Math.max(player.getCurrentPosition() - 30000, 0);
              player.getCurrentWindowIndex();
              player.seekTo(newPosition);

              if (!isCatchup()) {
                updateCatchupData(currentProgrammeItem, true);
              } else {

                long startTimeSec = getPlayerWindowStartTimeSeconds();
                if ((previousProgramme != null) &&
                    ((currentProgrammeItem.start > startTimeSec) || (previousProgramme.stop >= startTimeSec - 100))
                    ) {
                  timeInPast = (System.currentTimeMillis() / 1000) - previousProgramme.stop;
                  startStreamByChannelId(previousProgramme.channel.id, (timeInPast + 30));
                }

              }
            } else {
              // Each press adds 30 seconds of delay and restarts the stream, so a delay of 600
              // becomes 630.
              timeInPast += 30;
              updateCatchupData(currentProgrammeItem.getPreviousProgramme(), true);

              startStreamByChannelId(getChannelId(), timeInPast);
            }
          }
        });

        if (!isCatchup())
          iv30sForward.setVisibility(View.GONE);

        iv30sForward.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (player == null)
              return;
            int streamType = getStreamType();

            // never true, so the catchup stream is always restarted below
            if (streamType != streamType) {
              long newPosition = player.getDuration();
              Math.min(player.getCurrentPosition() + 30000, newPosition);
              player.getCurrentTimeline().getWindowCount();
              player.getCurrentWindowIndex();

              long startTimeSec = getPlayerWindowStartTimeSeconds();
              timeInPast = (System.currentTimeMillis() / 1000) - startTimeSec + 10;
              Logger.e("MobileTVMainActivity", "Time in past:" + timeInPast);
              startStreamByChannelId(currentProgrammeItem.channel.id, timeInPast);
            } else {
              // Each press removes 30 seconds of delay. At or below zero the delay clamps to 0 and
              // playback returns to live through the back-to-live button, so 20 becomes 0 rather
              // than -10. The stream then restarts with the new delay.
              timeInPast -= 30;
              if (timeInPast <= 0) {
                timeInPast = 0;
                resetCatchupData();
                hideForwardButton();
                backToLive.performClick();
                backToLive.setVisibility(View.GONE);
              } else {
                // Still behind live: the next programme is recorded as catchupData without
                // autoplay.
                updateCatchupData(currentProgrammeItem.getNextProgramme(), false);
              }
              startStreamByChannelId(getChannelId(), timeInPast);

            }
          }
        });
      }
    } else {

      if (iv30sBackward != null && iv30sForward != null) {
        iv30sBackward.setVisibility(View.GONE);
        iv30sForward.setVisibility(View.GONE);
        iv30sBackward.setOnClickListener(null);
        iv30sForward.setOnClickListener(null);
      }
    }

    //Facebook share button Start
    if (fbShare != null) {
      // Facebook sharing appears only when the app enables it and the programme has a share URL.
      // Nothing is shown when the share dialog cannot handle links.
      if (App.showFBShare()) {
        if (firstProgramme != null && firstProgramme.getShareUrl() != null) {
          fbShare.setVisibility(View.VISIBLE);
          final ProgrammeItem finalFirstProgramme = firstProgramme;
          fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ShareLinkContent linkContent = finalFirstProgramme.getShareLinkContent();
              if (linkContent == null)
                return;

              ShareDialog shareDialog = new ShareDialog(MainActivity.this);
              if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(linkContent);
              }

            }
          });
        } else {
          fbShare.setVisibility(View.GONE);
        }
      } else {
        fbShare.setVisibility(View.GONE);
      }


    }
    //Facebook share button End

    //Twitter share button Start
    if (twitterShare != null) {
      // firstProgramme is non-null here, because the method returned earlier when it was missing.
      if (App.showTwitterShare() && firstProgramme.getShareUrl() != null) {
        twitterShare.setVisibility(View.VISIBLE);
        final ProgrammeItem finalProgrammeItem = firstProgramme;
        twitterShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finalProgrammeItem.getTwitterBuilder(MainActivity.this).show();
          }
        });
      } else
        twitterShare.setVisibility(View.GONE);
    }
    //Twitter share button End

    startOver.setVisibility(View.VISIBLE);

    currentProgrammeProgress.applyBrandingForProgressRemainingTime();

    // On catchup channels the progress bar works as a seek bar; elsewhere it only displays
    // progress and its listener is removed.
    if (channel.isCatchupEnabled()) {
      currentProgrammeProgress.applyBrandingForCatchupChannels();
      currentProgrammeProgress.enable();
      currentProgrammeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          Drawer.restartTimer();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // The released position maps to a time in the programme: start + length * progress / 100,
        // so 20:00 to 21:00 (3600 s) at 25 gives 20:15. A time at or after now snaps the bar back
        // to the live position and leaves catchup. An earlier time makes this programme
        // catchupData and restarts with delay now - desired, which is 1800 when it is 20:45.
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
          final long now = System.currentTimeMillis() / 1000;
          final long length = currentProgrammeItem.stop - currentProgrammeItem.start;

          final long desired = (long) (1.0 * (double) (length * seekBar.getProgress()) / 100.0) + currentProgrammeItem.start;
          videoIsPaused = false;
          pause.setImageResource(R.drawable.channel_pause);
          pausedAt = 0;
          if (desired >= now) {
            currentProgrammeProgress.setPercent((float) (now - currentProgrammeItem.start) / (float) length * (float) 100);

            if (catchupData != null) {
              startStreamByChannelId(getChannelId());
            }

            return;
          }

          catchupData = currentProgrammeItem;
          timeInPast = now - desired;
          startStreamByChannelId(getChannelId(), timeInPast);

          if (IS_CASTING) {
            remoteMediaClient.seek(timeInPast);
            pause.setImageResource(R.drawable.channel_pause);
          }
        }
      });
    } else {
      currentProgrammeProgress.applyBrandingForNonCatchupChannels();
      currentProgrammeProgress.disable();
      currentProgrammeProgress.setOnSeekBarChangeListener(null);
    }


    UrlImageViewHelper.setUrlDrawable(programmeImage, firstProgramme.getImageUri());
    currentProgrammeTitle.setText(firstProgramme.title);

    if (App.getCurrentType() == App.Type.HRT) {
      currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm")
          + " - " + Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
    } else {
      currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm"));
    }
    if (currentProgrammeEnd != null) {
      currentProgrammeEnd.setText(Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
    }

    // A paused video keeps its bar where it stopped.
    if (!videoIsPaused) {
      currentProgrammeProgress.setPercent(currentProgrammeItem.getProgressWithOffset(timeInPast));
    }

    // Length in whole minutes, so 5400 seconds shows as 90'.
    int durationInMinutes = (int) ((firstProgramme.stop - firstProgramme.start) / 60);
    currentProgrammeDuration.setText(durationInMinutes + "'");
    programmeDescription.setText(firstProgramme.description);
    programmeDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    programmeDescription.setLineSpacing(0, (float) 1);

    if (firstProgramme.starRatingExists()) {
      programmeStarRating.setText(firstProgramme.starRating);
      programmeStarRating.setVisibility(View.VISIBLE);
      programmeStarRatingLabel.setVisibility(View.VISIBLE);
    } else {
      programmeStarRating.setVisibility(View.GONE);
      programmeStarRatingLabel.setVisibility(View.GONE);
    }

    UrlImageViewHelper.setUrlDrawable(programmeIcon, firstProgramme.getCategoryIconUrl());
    if (firstProgramme.emptyGenres) {
      new LoadGenres().execute(firstProgramme, programmeType, null, programmeIcon);
    } else {
      programmeType.setText(FiltersHelper.getGenreNamesString(firstProgramme.genres));
    }

    // Zero or negative age ratings hide the badge, and a rating of 12 shows as 12+.
    if (firstProgramme.ageRatingInt <= 0) {
      programmeRating.setVisibility(View.GONE);
    } else {
      programmeRating.setVisibility(View.VISIBLE);
      programmeRating.setText(firstProgramme.ageRatingInt + "+");
    }

    if (firstProgramme.seriesInfoNotExists()) {
      programmeSeriesInfoLayout.setVisibility(View.GONE);
    } else {
      programmeSeriesInfoLayout.setVisibility(View.VISIBLE);

      if ((firstProgramme.seasonNum != null) && (!firstProgramme.seasonNum.isEmpty()) && (programmeSeasonNumber != null)) {
        programmeSeasonNumber.setText("");
        programmeSeasonNumber.setText("Sezona: " + firstProgramme.seasonNum);
        programmeSeasonNumber.setVisibility(View.VISIBLE);
      } else {
        programmeSeasonNumber.setVisibility(View.GONE);
      }

      if ((firstProgramme.episodeNum != null) && (!firstProgramme.episodeNum.isEmpty()) && (programmeEpisodeNumber != null)) {
        programmeEpisodeNumber.setText("");
        programmeEpisodeNumber.setText("Epizoda: " + firstProgramme.episodeNum);
        programmeEpisodeNumber.setVisibility(View.VISIBLE);
      } else {
        programmeEpisodeNumber.setVisibility(View.GONE);
      }

      // Part numbers appear only when both values are set and the total isn't 1, for example Part:
      // 2/3.
      if ((firstProgramme.partNum == null) || (firstProgramme.partNum.isEmpty()) || (firstProgramme.partsNum == null) || (firstProgramme.partsNum.isEmpty())) {
        programmeParts.setVisibility(View.GONE);
      } else {
        if ((programmeParts != null) && (Integer.valueOf(firstProgramme.partsNum) != 1)) {
          programmeParts.setText(L10N.getTarget("epg/lbl_program_part", "Part") + ": " + firstProgramme.partNum + "/" + firstProgramme.partsNum);
          programmeParts.setVisibility(View.VISIBLE);
        } else {
          programmeParts.setVisibility(View.GONE);
        }
      }
    }

    if ((firstProgramme.originalTitle == null) || (TextUtils.isEmpty(firstProgramme.originalTitle))) {
      programmeOriginalName.setVisibility(View.GONE);
    } else {
      // A date of 0 leaves only the title followed by a comma.
      programmeOriginalName.setText(firstProgramme.originalTitle + ", " + ((firstProgramme.date != 0) ? firstProgramme.date : ""));
      programmeOriginalName.setVisibility(View.VISIBLE);
    }

    if ((firstProgramme.episodeName == null) || (firstProgramme.episodeName.isEmpty())) {
      programmeEpisodeName.setVisibility(View.GONE);
    } else {
      programmeEpisodeName.setText(firstProgramme.episodeName);
      programmeEpisodeName.setVisibility(View.VISIBLE);
    }

    mCredits = credits;
    mProgramme = firstProgramme;
    progress = progress;
    // The credits flags restart for the new programme. When its credits aren't loaded yet, the
    // spinner shows and LoadCredits fetches them; otherwise they are drawn now.
    emptyCredits = true;
    filledCredits = false;

    if (mProgramme.emptyCredits) {
      showProgress();
      new LoadCredits().execute(firstProgramme, null, MainActivity.this);
    } else {
      emptyCredits = false;
      fillCredits();
    }
    Logger.e("MobileTVMainActivity", "Leaving initQuickLook");
    // The Cast media item describes the current stream as live, titled with the channel name and,
    // when present, the programme title.
    videoUrl = getStreamUrl();
    movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    movieMetadata.putString(MediaMetadata.KEY_TITLE, getChannelName());
    movieMetadata.addImage(new WebImage(Uri.parse(getChannelLogo())));
    if (firstProgramme.title != null &&
        !firstProgramme.title.isEmpty()) {
      movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, firstProgramme.title);
    }
    mediaInfo = new MediaInfo.Builder(videoUrl)
        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
        .setContentType("video/x-unknown")
        .setMetadata(movieMetadata)
        .build();
    mediaItem = new MediaQueueItem.Builder(mediaInfo)
        .build();
    //Casting
    if ((mCastContext != null) && (mCastContext.getSessionManager().getCurrentCastSession() != null) &&
        (mCastContext.getSessionManager().getCurrentCastSession().isConnected())) {
      // A connected Cast session marks casting; the remote client is fetched once and then reused.
      IS_CASTING = true;
      if (remoteMediaClient == null) {
        remoteMediaClient = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
      }
    }

    // While casting, the item is queued on the receiver and local playback pauses, so only the
    // receiver plays.
    if (IS_CASTING && remoteMediaClient != null) {
      remoteMediaClient.queueInsertAndPlayItem(mediaItem, 1, null);
      pausePlay();
      if (remoteMediaClient.isPlaying()) {
        pause.setImageResource(R.drawable.channel_pause);
      } else {
        pause.setImageResource(R.drawable.channel_play);
      }
    }
    // Recording controls are set up only when the npvrEnabled setting is on and the channel's nPVR
    // flag is the string "1".
    boolean npvrEnabled = App.getStorage().readBoolean("npvrEnabled", false);
    if (npvrEnabled) {
      if ((mChannel != null) && (mChannel.getNpvr() != null) && (mChannel.getNpvr().getEnabled() != null) && "1".equals(mChannel.getNpvr().getEnabled())) {
        initPVR();
      }
    }
  }

  /**
   * Sets up the two recording targets for currentProgrammeItem. The IPTV target posts an
   * rpvr_reminder and needs external credentials; the OTT target posts an npvr_reminder and marks
   * itself selected before the request. A target that is already selected asks for confirmation
   * and deletes the reminder instead. The indicators start from the reminder list kept on App.
   */
  private void initPVR() {
    Log.e("MobileTVMainActivity", "initPVR channel:" + mChannel.name + " programme:" +
      currentProgrammeItem.title);
    if(nPVR == null){
      nPVR = (ImageView) findViewById(R.id.nPVR);
    }
    if (llSaveToTargetsContainer == null) {
      llSaveToTargetsContainer = (LinearLayout) findViewById(R.id.llSaveToButtonContainer);
    }
    if (imgSaveToIptv == null) {
      imgSaveToIptv = (ImageView) findViewById(R.id.imgSaveToIptv);
    }
    if (imgSaveToOtt == null) {
      imgSaveToOtt = (ImageView) findViewById(R.id.imgSaveToOtt);
    }
    if (indicatorSaveToIptv == null) {
      indicatorSaveToIptv = (ImageView) findViewById(R.id.indicatorSaveToIptv);
    }

    if (indicatorSaveToOtt == null) {
      indicatorSaveToOtt = (ImageView) findViewById(R.id.indicatorSaveToOtt);
    }
    // An ended current programme is resolved again with the same rules initQuickLook uses, so the
    // reminder refers to what is on screen.
    if (currentProgrammeItem.stop <= (System.currentTimeMillis() / 1000)) {
      if (timeInPast == 0 && mChannel != null) {
        currentProgrammeItem = Utilities.getFirstProgrammeItem(mChannel.todayProgrammes);
      } else {
        long time = ((System.currentTimeMillis() / 1000) - timeInPast);
        if (catchupData != null && catchupData.start <= time && catchupData.stop >= time) {
          currentProgrammeItem = catchupData;
        } else {
          currentProgrammeItem = Utilities.getFirstProgrammeItem(mChannel, timeInPast);
        }
      }
    }

    // The lookup is by programme dbId. Only the OTT indicator and the nPVR toggle reflect the
    // result; the IPTV indicator is not set here.
    nPvrReminderForCurrentProgramme = App.getPvrReminderByProgrammeId(currentProgrammeItem.dbId);
    if (nPvrReminderForCurrentProgramme == null) {
      Log.e("MobileTVMainActivity", "initPVR current programme item doesn't recording");
      nPVR.setSelected(false);
      indicatorSaveToOtt.setSelected(false);
    } else {
      Log.e("MobileTVMainActivity", "initPVR current programme item is recording");
      nPVR.setSelected(true);
      indicatorSaveToOtt.setSelected(true);
    }

    showRecordButtons();
    nPVR.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showRecordButtons();
      }
    });

    // IPTV
    if(App.isCreatingRpvrReminder) {
      // While a create request is still in flight, the indicator stays disabled.
      indicatorSaveToIptv.setEnabled(false);
    }
    imgSaveToIptv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // IPTV recording requires a non-empty external username and a non-empty external password.
        if(AppData.externalUsername != null && AppData.externalPassword != null
            && !AppData.externalUsername.isEmpty()
            && !AppData.externalPassword.isEmpty()) {
          if(!indicatorSaveToIptv.isSelected()) {
            // App.isCreatingRpvrReminder allows one IPTV create request at a time across the app.
            // It and the indicator are restored in the response handler, in the error handler, and
            // when no service URL exists.
            if(App.isCreatingRpvrReminder) {
              return;
            }
            App.isCreatingRpvrReminder = true;
            indicatorSaveToIptv.setEnabled(false);
            String urlFragment = SpectarRestClient.Reminder.urlForServiceAction("create");
            if (urlFragment == null || urlFragment.isEmpty()) {
              App.isCreatingRpvrReminder = false;
              indicatorSaveToIptv.setEnabled(true);
              return;
            }
            String url = AppData.parseUrl(urlFragment) + "/format/json";
            JSONObject params = new JSONObject();
            try {
              // The request body holds the channel id, the programme dbId under the key
              // programe_id, and the reminder type.
              params.put("channel_id", currentProgrammeItem.channel.id);
              params.put("programe_id", currentProgrammeItem.dbId);
              params.put("reminder_type", "rpvr_reminder");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            Log.e("MobileTVMainActivity", "Request params:" + params);
            Log.e("MobileTVMainActivity", "POST on URL:" + url);

            CustomJsonObjectRequest createReminderRequest = new CustomJsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                  @Override
                  public void onResponse(JSONObject response) {
                    // A local confirmation message is built, and the server's message replaces it
                    // when the response carries one. The reminder list is refreshed, and both the
                    // toggle and the IPTV indicator become selected.
                    Log.e("MobileTVMainActivity", "Create reminder response: " + response);
                    String startTime = Utilities.formatTime(currentProgrammeItem.start, "HH:mm:ss");
                    String startDay = Utilities.formatTime(currentProgrammeItem.start, "dd.MM.yyyy.");
                    String responseMessage = "Uspjesno ste zakazali snimanje emisije " +
                        currentProgrammeItem.title + " na kanalu " + mChannel.name +
                        " sa početkom u " + startTime + ", " + startDay;
                    Log.e("MobileTVMainActivity", "responseMessage = " + responseMessage);
                    if (response.has("message")) {
                      try {
                        responseMessage = response.getString("message");
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                    App.updateNpvrReminders();
                    nPVR.setSelected(true);
                    indicatorSaveToIptv.setSelected(true);
                    App.getCurrentActivity().showError("Obavještenje", responseMessage);
                    currentProgrammeItem.isRecording = true;

                    App.isCreatingRpvrReminder = false;
                    indicatorSaveToIptv.setEnabled(true);
                  }
                }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.e("MobileTVMainActivity", "Create rPVR reminder onErrorResponse: "
                    + (error.networkResponse != null ? error.networkResponse.data : null));
                // The error body is read with the charset from the response headers, utf-8 by
                // default. When there is no body or it isn't JSON, the default message stays.
                JSONObject response = null;
                try {
                  String jsonString = new String(error.networkResponse.data,
                      HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                  response = new JSONObject(jsonString);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                Log.e("MobileTVMainActivity", "Create rPVR reminder onErrorResponse: " + response);
                String errorMessage = "Došlo je do greške. Molimo pokušajte kasnije.";
                if (response != null && response.has("error")) {
                  try {
                    errorMessage = response.getJSONObject("error").getString("message");
                  } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = "Došlo je do greške. Pokušajte kasnije.";
                  }
                }
                App.isCreatingRpvrReminder = false;
                indicatorSaveToIptv.setEnabled(true);
                App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);
              }
            });

            createReminderRequest.setPriority(Request.Priority.LOW);
            // Volley grows the timeout by the multiplier on each retry, so the three attempts may
            // wait 150, 300 and 600 seconds before the error handler runs.
            createReminderRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 2, 1.0f));
            App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(createReminderRequest);
          } else { // ask for deletion
            showYesNo(L10N.getTarget("recordings/lbl_delete_modal_title"),
                L10N.getTarget("recordings/lbl_delete_modal_body_b"),
                "Da", "Otkaži", new BaseActivity.PopupCallback() {
                  @Override
                  public void onSuccess() {
                    deleteReminder();
                  }

                  @Override
                  public void onFailure() {}
                });
          }
        } else {
          App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"),
              "Za snimanje na Demovision-u unesite Vaš broj fiksnog telefona i Demovision lozinku na Podešavanju snimanja.");
        }
      }
    });

    // OTT
    imgSaveToOtt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The OTT indicator is selected before the request and turned off again only by the error
        // handler.
        if (!indicatorSaveToOtt.isSelected()) {
          indicatorSaveToOtt.setSelected(true);
          String urlFragment = SpectarRestClient.Reminder.urlForServiceAction("create");
          if (urlFragment == null || urlFragment.isEmpty()) {
            return;
          }
          String url = AppData.parseUrl(urlFragment) + "/format/json";
          JSONObject params = new JSONObject();
          try {
            params.put("channel_id", currentProgrammeItem.channel.id);
            params.put("programe_id", currentProgrammeItem.dbId);
            params.put("reminder_type", "npvr_reminder");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          Log.e("MobileTVMainActivity", "Request params:" + params);
          Log.e("MobileTVMainActivity", "POST on URL:" + url);

          CustomJsonObjectRequest createReminderRequest = new CustomJsonObjectRequest(Request.Method.POST, url, params,
              new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                  Log.e("MobileTVMainActivity", "Create reminder response: " + response);
                  String startTime = Utilities.formatTime(currentProgrammeItem.start, "HH:mm:ss");
                  String startDay = Utilities.formatTime(currentProgrammeItem.start, "dd.MM.yyyy.");
                  String responseMessage = L10N.getTarget("recordings/lbl_ott_recording_target_info", "Emisija će biti snimljena na Demovision Mobile aplikaciji.");
                  Log.e("MobileTVMainActivity", "responseMessage = " + responseMessage);
                  if (response.has("message")) {
                    try {
                      responseMessage = response.getString("message");
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }

                  // On success the target buttons collapse, and the toggle and the OTT indicator
                  // show as recording.
                  App.updateNpvrReminders();
                  hideRecordButtons();
                  nPVR.setSelected(true);
                  indicatorSaveToOtt.setSelected(true);
                  App.getCurrentActivity().showError("Obavještenje", responseMessage);
                  currentProgrammeItem.isRecording = true;
                }
              }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Log.e("MobileTVMainActivity", "Save to OTT onError response:" + error);
              JSONObject response = null;
              try {
                String jsonString = new String(error.networkResponse.data,
                    HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                response = new JSONObject(jsonString);
              } catch (Exception e) {
                e.printStackTrace();
              }
              Log.e("MobileTVMainActivity", "Create rPVR reminder onErrorResponse: " + response);
              String errorMessage = "Došlo je do greške. Molimo pokušajte kasnije.";
              if (response != null && response.has("error")) {
                try {
                  errorMessage = response.getJSONObject("error").getString("message");
                } catch (JSONException e) {
                  e.printStackTrace();
                  errorMessage = "Došlo je do greške. Pokušajte kasnije.";
                }
              }
              indicatorSaveToOtt.setSelected(false);
              App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);
            }
          });

          // High priority with Volley's default retry policy, unlike the IPTV request.
          createReminderRequest.setPriority(Request.Priority.HIGH);
          App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(createReminderRequest);
        } else {
          showYesNo(L10N.getTarget("recordings/lbl_delete_modal_title"),
            L10N.getTarget("recordings/lbl_delete_modal_body_b"),
            "Da", "Otkaži", new BaseActivity.PopupCallback() {
              @Override
              public void onSuccess() {
                deleteReminder();
              }

              @Override
              public void onFailure() {}
            });
        }
      }
    });
    // During catchup the IPTV target is hidden for programmes that have ended.
    if(isCatchup()) {
      Log.e("MobileTVMainActivity", "IS Catchup");
      hideSaveToIptvButton();
    } else {
      Log.e("MobileTVMainActivity", "NOT Catchup");
      showSaveToIptvButton();
    }
  }

  /**
   * Deletes the reminder for the current programme, whichever target created it. A response with a
   * non-empty error string is shown as an error; one with a message clears all three recording
   * indicators and removes the reminder from App's list. HTTP errors show the body's message or a
   * default text.
   */
  private void deleteReminder() {
    nPvrReminderForCurrentProgramme = App.getPvrReminderByProgrammeId(currentProgrammeItem.dbId);
    if(nPvrReminderForCurrentProgramme == null) {
      return;
    }
    String reminderId = nPvrReminderForCurrentProgramme.getId();
    // The session id, access token and reminder id are carried as path segments of the delete URL.
    String deleteReminderUrl = App.deleteReminderUrl + "/session_id/" +
        AppData.sessionId + "/access_token/" + AppData.accessToken +
        "/id/" + reminderId + "/format/json";
    Log.e("MobileTVMainActivity", "Delete PVR reminder id: " + reminderId);
    CustomJsonObjectRequest deleteReminderRequest = new CustomJsonObjectRequest(Request.Method.DELETE, deleteReminderUrl, null,
        new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {
            Log.e("MobileTVMainActivity", "Delete reminder onResponse:" + response);
            String error = "";
            if(response.has("error")) {
              try {
                error = response.getString("error");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            if(!error.isEmpty()) {
              App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), error);
              return;
            }
            String responseMessage = "";
            if(response.has("message")) {
              try {
                responseMessage = response.getString("message");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            if(!responseMessage.isEmpty()) {
              indicatorSaveToOtt.setSelected(false);
              indicatorSaveToIptv.setSelected(false);
              nPVR.setSelected(false);
              App.getCurrentActivity().showError("Obavještenje", responseMessage);
              App.npvrReminders.getReminder().remove(nPvrReminderForCurrentProgramme);
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("MobileTVMainActivity", "Delete reminder onErrorResponse:" + error);
        JSONObject response = null;
        try {
          String jsonString = new String(error.networkResponse.data,
              HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
          response = new JSONObject(jsonString);
        } catch (Exception e) {
          e.printStackTrace();
        }
        String errorMessage = "Došlo je do greške prilikom brisanja emisije. Pokušajte kasnije.";
        if (response != null) {
          Log.e("MobileTVMainActivity", "Delete reminder onErrorResponse JSON response: " + response);

          try {
            errorMessage = response.getString("message");
          } catch (JSONException e) {
            e.printStackTrace();
            // errorMessage is default one
          }
        }

        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);
      }
    });
    App.getSelf().addToRequestQueue(deleteReminderRequest, "nPVR reminder delete");
  }

  /**
   * Hides the recording controls only for a programme that has already ended; an ongoing programme
   * keeps them.
   */
  private void hideSaveToIptvButton() {
    if (currentProgrammeItem != null) {
      if (currentProgrammeItem.stop <= (System.currentTimeMillis() / 1000)) {
        nPVR.setVisibility(View.GONE);
        indicatorSaveToIptv.setVisibility(View.GONE);
        imgSaveToIptv.setVisibility(View.GONE);
      }
    }
  }

  /**
   * hideRecordButtons at the end collapses the panel outside catchup, and showRecordButtons opens
   * it again after calling this method.
   */
  private void showSaveToIptvButton() {
    indicatorSaveToIptv.setVisibility(View.VISIBLE);
    imgSaveToIptv.setVisibility(View.VISIBLE);
    hideRecordButtons();
  }

  /**
   * Expands the target panel and hides the nPVR toggle. Outside catchup, the call through
   * showSaveToIptvButton collapses the panel first, and the last two lines open it again.
   */
  private void showRecordButtons() {
    if(nPVR != null && llSaveToTargetsContainer != null) {
      if(!isCatchup()) {
        showSaveToIptvButton();
      } else {
        hideSaveToIptvButton();
      }
      nPVR.setVisibility(View.GONE);
      llSaveToTargetsContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * For an ended programme in catchup the panel stays open by calling showRecordButtons. In
   * catchup that method takes the hideSaveToIptvButton branch, so it does not call back here.
   */
  private void hideRecordButtons() {
    if(currentProgrammeItem != null && nPVR != null && llSaveToTargetsContainer != null) {
      if (isCatchup() && currentProgrammeItem.stop < (System.currentTimeMillis() / 1000)) {
        showRecordButtons();
      } else {
        llSaveToTargetsContainer.setVisibility(View.GONE);
        nPVR.setVisibility(View.VISIBLE);
      }
    }
  }

  private void showForwardButton() {
    if (iv30sForward == null)
      return;
    iv30sForward.setVisibility(View.VISIBLE);
  }

  /**
   * In catchup, this method never hides the forward button.
   */
  private void hideForwardButton() {
    if (iv30sForward == null || isCatchup())
      return;
    iv30sForward.setVisibility(View.GONE);
  }

  /**
   * Moves the quick-look panel to a new programme during playback without resolving the channel
   * again. Panel texts, ratings, series info, credits and the Cast item are refreshed, and the
   * programme is recorded as catchupData without autoplay.
   */
  private void updateQuickLook(ProgrammeItem newCurrentProgrammeItem) {
    currentProgrammeItem = newCurrentProgrammeItem;
    firstProgramme = currentProgrammeItem;
    previousProgramme = currentProgrammeItem.getPreviousProgramme();
    nextProgramme = currentProgrammeItem.getNextProgramme();
    updateCatchupData(newCurrentProgrammeItem, false);

    currentProgrammeProgress.setPercent(0f);
    currentProgrammeTitle.setText(currentProgrammeItem.title);
    currentProgrammeStart.setText(Utilities.getLocalTime(currentProgrammeItem.start, "HH:mm") + " - " + Utilities.getLocalTime(currentProgrammeItem.stop, "HH:mm"));
    programmeDescription.setText(currentProgrammeItem.description);

    UrlImageViewHelper.setUrlDrawable(programmeImage, currentProgrammeItem.getImageUri());

    //star ratin
    if (currentProgrammeItem.starRatingExists()) {
      programmeStarRating.setText(currentProgrammeItem.starRating);
      programmeStarRating.setVisibility(View.VISIBLE);
      programmeStarRatingLabel.setVisibility(View.VISIBLE);
    } else {
      programmeStarRating.setVisibility(View.GONE);
      programmeStarRatingLabel.setVisibility(View.GONE);
    }

    UrlImageViewHelper.setUrlDrawable(programmeIcon, currentProgrammeItem.getCategoryIconUrl());

    if (currentProgrammeItem.emptyGenres) {
      new LoadGenres().execute(currentProgrammeItem, programmeType, null, programmeIcon);
    } else {
      programmeType.setText(FiltersHelper.getGenreNamesString(currentProgrammeItem.genres));
    }
    if (currentProgrammeItem.ageRatingInt > 0) {
      programmeRating.setVisibility(View.VISIBLE);
      programmeRating.setText(currentProgrammeItem.ageRatingInt + "+");
    } else {
      programmeRating.setVisibility(View.GONE);
    }

    //serijske informacije
    if (currentProgrammeItem.seriesInfoNotExists()) {
      programmeSeriesInfoLayout.setVisibility(View.GONE);

    } else {
      programmeSeriesInfoLayout.setVisibility(View.VISIBLE);
      //sezona emisije
      if (currentProgrammeItem.seasonNum != null && !currentProgrammeItem.seasonNum.isEmpty() && programmeSeasonNumber != null) {
        programmeSeasonNumber.setText("");
        programmeSeasonNumber.setText("Sezona: " + currentProgrammeItem.seasonNum);
        programmeSeasonNumber.setVisibility(View.VISIBLE);
      } else programmeSeasonNumber.setVisibility(View.GONE);
      //epizoda
      if (currentProgrammeItem.episodeNum != null && !currentProgrammeItem.episodeNum.isEmpty() && programmeEpisodeNumber != null) {
        programmeEpisodeNumber.setText("");
        programmeEpisodeNumber.setText("Epizoda: " + currentProgrammeItem.episodeNum);
        programmeEpisodeNumber.setVisibility(View.VISIBLE);
      } else programmeEpisodeNumber.setVisibility(View.GONE);
      //part naslov epizode
      if (currentProgrammeItem.partNum != null && !currentProgrammeItem.partNum.isEmpty()
          && currentProgrammeItem.partsNum != null && !currentProgrammeItem.partsNum.isEmpty() && programmeParts != null && Integer.valueOf(currentProgrammeItem.partsNum) != 1) {
        programmeParts.setText(L10N.getTarget("epg/lbl_program_part", "Part") + ": " + currentProgrammeItem.partNum + "/" + currentProgrammeItem.partsNum);
        programmeParts.setVisibility(View.VISIBLE);
      } else programmeParts.setVisibility(View.GONE);
    }

    if (currentProgrammeItem.originalTitle != null && !TextUtils.isEmpty(currentProgrammeItem.originalTitle)) {
      programmeOriginalName.setText(currentProgrammeItem.originalTitle + ", " + (currentProgrammeItem.date != 0 ? currentProgrammeItem.date : ""));
      programmeOriginalName.setVisibility(View.VISIBLE);
    } else programmeOriginalName.setVisibility(View.GONE);
    //episode name
    if (currentProgrammeItem.episodeName != null && !currentProgrammeItem.episodeName.isEmpty()) {
      programmeEpisodeName.setText(currentProgrammeItem.episodeName);
      programmeEpisodeName.setVisibility(View.VISIBLE);
    } else programmeEpisodeName.setVisibility(View.GONE);


    //Credit and image handling
    mCredits = credits;
    mProgramme = currentProgrammeItem;

    //progres u drawer-u za proces ucitavanja esenacijalnih detalja programa i kredita
    progress = progress;
    emptyCredits = true;
    filledCredits = false;
    if (mProgramme.emptyCredits) {
      showProgress();
      new LoadCredits().execute(currentProgrammeItem, null, this);
    } else {
      emptyCredits = false;
      fillCredits();
    }

    videoUrl = getStreamUrl();


    movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

    movieMetadata.putString(MediaMetadata.KEY_TITLE, getChannelName());
    if (currentProgrammeItem.title != null && !currentProgrammeItem.title.isEmpty())
      movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, currentProgrammeItem.title);
    else movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");

    mediaInfo = new MediaInfo.Builder(videoUrl)
        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
        .setContentType(MimeTypes.VIDEO_UNKNOWN)
        .setMetadata(movieMetadata)
        .build();
    mediaItem = new MediaQueueItem.Builder(mediaInfo).build();
    // While casting, the new item is queued on the receiver and local playback stays paused.
    if (IS_CASTING) {
      remoteMediaClient.queueInsertAndPlayItem(mediaItem, 1, null);

      pausePlay();
      if (remoteMediaClient.isPlaying()) {
        pause.setImageResource(R.drawable.channel_pause);
      } else {
        pause.setImageResource(R.drawable.channel_play);
      }
    }


  }

  /**
   * Always records the programme as catchupData. With autoplay, the back-to-live and forward
   * buttons appear; without it, they appear only when the programme isn't airing now and the
   * channel has catchup.
   */
  private void updateCatchupData(ProgrammeItem programmeItem, boolean shouldAutoPlay) {
    catchupData = programmeItem;
    if (!shouldAutoPlay && (programmeItem.isPlayingNow() || !mChannel.isCatchupEnabled()))
      return;

    backToLive.setVisibility(View.VISIBLE);

    showForwardButton();
  }

  /**
   * Linear scan of the channel map for a matching EPG channel id. The first match wins, and null
   * means there is none.
   */
  private Channel getChannelByEpgId(long epgChannelId) {
    if (EPGData.channelMap == null)
      return null;
    Channel[] channels = EPGData.channelMap.toArray();
    for (int i = 0; i < channels.length; i++) {
      if (channels[i].epgChannelId == epgChannelId) {
        return channels[i];
      }
    }
    return null;
  }

  /**
   * A deep link that reaches the running screen is resolved and played in place.
   */
  @Override
  public void onNewIntent(Intent intent) {
    Logger.e("MobileTVMainActivity", "onNewIntent intent:" + intent);
    resolveImplicitIntentData(intent);
    if (isIntentDataResolved()) {
      startPlayerFromIntentData();
    }
  }

  /**
   * Requests immersive fullscreen on API 19 and newer and low profile before that. It registers
   * the Cast listeners that onPause removes, and builds a player only when none exists and the
   * channel map is loaded.
   */
  @Override
  public void onResume() {
    activityPaused = false;
    if (Build.VERSION.SDK_INT >= 19) {
      getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    if (mCastContext != null) {
      mCastContext.addCastStateListener(mCastStateListener);
    }
    if (mSessionManager != null) {
      if (castSession == null) {
        castSession = mSessionManager.getCurrentCastSession();
      }
      mSessionManager.addSessionManagerListener(mSessionManagerListener);
    }

    super.onResume();
    App a = (App) getApplication();
    // Data is allowed when data3g is on, which defaults to true here, or when the connection is
    // not mobile data; the result becomes the autoplay flag.
    boolean allowData = true;
    if (a.getStorage().readBoolean("data3g", true) || !Network.getConnectionStatus(this).equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION))
      allowData = true;
    else allowData = false;


    if (EPGData.channelMap == null) {
      return;
    }

    if (player == null) {
      preparePlayer(allowData);
    }


  }

  /**
   * Radio keeps playing in the background. Anything else releases the player, remembering the DASH
   * catchup window start so that buildMediaSource can resume near the same point.
   */
  @Override
  public void onPause() {
    activityPaused = true;
    canRunAd = false;

    if (getChannelId() != 0 && EPGData.channelMap != null && EPGData.channelMap.get(getChannelId()) != null) {
      Channel channel = EPGData.channelMap.get(getChannelId());

      if (channel != null)
        enableBackgroundAudio = channel.isRadio();
    }
    if (!enableBackgroundAudio) {
      if (isCatchup()) {
        // window still holds the last timeline read, because releasePlayer runs after this.
        catchupStreamLastWindowStartTimeMilliseconds = window.windowStartTimeMs;
      }
      releasePlayer();
    }

    if (mCastContext != null) {
      mCastContext.removeCastStateListener(mCastStateListener);
    }
    super.onPause();
    if (mSessionManager != null) {
      mSessionManager.removeSessionManagerListener(mSessionManagerListener);
    }
    castSession = null;
  }

  /**
   * Unregisters the audio receiver, releases the player, detaches every drawer's listeners, drops
   * the references and removes the queued drawer runnable.
   */
  @Override
  public void onDestroy() {

    audioCapabilitiesReceiver.unregister();
    releasePlayer();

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
    mMenuDrawer.removeAllStateListeners();
    mMenuDrawer = null;

    mActiveDrawer = null;
    mCredits = null;
    mMenuManager = null;
    mProgramme = null;
    progress = null;
    if (handler != null)
      handler.removeCallbacks(runnable);

    // The static catchup state is cleared so that a new instance starts live.
    resetCatchupData();
    if (adsLoader != null) {
      adsLoader.release();
    }
    super.onDestroy();
  }

  /**
   * Closes the side, menu and bottom drawers when the screen stops.
   */
  @Override
  protected void onStop() {
    super.onStop();
    mLeftDrawer.close();
    mRightDrawer.close();
    mMenuDrawer.close();
    mBottomDrawerComposition.closeAll();
  }

  /**
   * While the editors' pick row is visible, every touch extends its hide countdown and reaches the
   * views normally. With no drawer open and no ad playing, events go to this activity's
   * onTouchEvent instead of the child views, where swipes and taps are detected. Otherwise normal
   * dispatch lets the drawers receive touches.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (isEditorsPickShowed()) {
      resetEditorsPickHideTimer();
      return super.dispatchTouchEvent(ev);
    }
    if (mActiveDrawer == null && !isPlayingAd())
      return onTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  void reOpenVideo() {
    openVideo();
  }

  /**
   * Resumes the existing player only while the screen is visible.
   */
  public void restartVideo() {
    if (!isVisible())
      return;
    if (player == null)
      return;
    player.setPlayWhenReady(true);
  }

  /**
   * Replaces the player. The old one is released without saving its position, and the ads loader
   * is dropped. preparePlayer then builds a new player, with autoplay allowed when data3g is on or
   * the connection is not mobile data.
   */
  void openVideo() {
    stopped = false;
    if (player != null) {
      player.release();
      player = null;
    }

    App a = (App) getApplication();
    boolean allowData = true;
    if (a.getStorage().readBoolean("data3g", true) || !Network.getConnectionStatus(this).equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION))
      allowData = true;
    else allowData = false;
    adsLoader = null;
    if (player == null) {
      preparePlayer(allowData);
    }

  }

  /**
   * Runs when the player becomes ready: it syncs the pause icon, hides the loading overlay and
   * stops the idle timer. Channel info opens here only when ads are off; with ads, the ad
   * callbacks open it.
   */
  private void doPreparation() {
    if (stopped || errorShown)
      return;
    if (pause != null) {
      if (IS_CASTING) {
        if (remoteMediaClient.isPlaying())
          pause.setImageResource(R.drawable.channel_pause);
        else pause.setImageResource(R.drawable.channel_play);
      } else if (videoIsPaused) {
        pause.setImageResource(R.drawable.channel_play);
      } else {
        pause.setImageResource(R.drawable.channel_pause);
      }
    }
    hideOverlay();
    sIdleTimer.stop();
    if (!isEnabledAd()) openChannelInfo();
  }

  private void showChannelInfo() {
    mBottomDrawerComposition.openDrawer();
  }

  /**
   * Sets stopped, which blocks doPreparation and openLeftDrawer, then presses the home menu button
   * if the layout has one.
   */
  public void finishSoft() {
    stopped = true;
    if (findViewById(R.id.menu_home_btn) != null)
      findViewById(R.id.menu_home_btn).performClick();
  }

  //PLAYER

  private void preparePlayer(final boolean continuePlay) {
    // With parental control on, the PIN check uses the programme and channel ratings, with 0 where
    // a rating is missing. Success unlocks adult content when needed and builds the player;
    // failure leaves playback off and hides the overlay. A missing channel prepares nothing.
    if (App.getStorage().readBoolean("parentalControlOn", false)) {
      if (mChannel == null)
        return;
      enterPinInt(3,
          (currentProgrammeItem != null && currentProgrammeItem.ageRating != null && !currentProgrammeItem.ageRating.isEmpty())
              ? currentProgrammeItem.ageRatingInt : 0,
          (mChannel.rating != null && !mChannel.rating.isEmpty()) ? mChannel.getRatingInt() : 0,
          mChannel.isAdultChannel(), new PopupCallback() {
            @Override
            public void onSuccess() {
              if (mChannel.isAdultChannel())
                App.adultContentLocked = false;
              shouldAutoPlay = continuePlay;
              initializePlayer();
            }

            @Override
            public void onFailure() {
              shouldAutoPlay = false;
              hideOverlay();
            }
          });
    } else {
      shouldAutoPlay = continuePlay;
      initializePlayer();
    }
  }

  /**
   * Without a recorded pause, the player simply continues. Otherwise the pause length becomes
   * extra delay and the stream restarts: paused at 20:00:00 and resumed at 20:05:00 with no
   * earlier delay gives timeInPast 300.
   */
  private void resumePlay() {
    videoIsPaused = false;
    if (pausedAt == 0) {
      player.setPlayWhenReady(true);
      return;
    }
    pause.setImageResource(R.drawable.channel_pause);
    long now = System.currentTimeMillis() / 1000;
    timeInPast += now - pausedAt;
    startStreamByChannelId(getChannelId(), timeInPast);
  }

  /**
   * Stops local playback, records the pause time for resumePlay and shows back to live, since
   * playback will now lag behind live.
   */
  public void pausePlay() {
    if (player != null) player.setPlayWhenReady(false);
    hideOverlay();
    videoIsPaused = true;
    backToLive.setVisibility(View.VISIBLE);
    pausedAt = System.currentTimeMillis() / 1000;
    pause.setImageResource(R.drawable.channel_play);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (player != null)
      player.setVideoSurface(holder.getSurface());
  }


  /**
   * Builds the player when none exists, with Widevine DRM when a licence URL is set, adaptive
   * track selection, the listeners and the saved position for static timelines. Then, when a
   * source is needed and playback isn't paused, it prepares the media source, wrapped with the IMA
   * ads loader when ads are enabled.
   */
  private void initializePlayer() {
    Logger.e("MobileTVMainActivity", "Player: " + player);
    if (player == null) {

      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

      try {
        // An unsupported DRM scheme stops setup with no player built.
        if (AppData.widevineLicenceUrl != null) {
          drmSessionManager = buildDrmSessionManagerV18(C.WIDEVINE_UUID, AppData.widevineLicenceUrl, null);
        }

      } catch (UnsupportedDrmException e) {
        Logger.e("MobileTVMainActivity", e.toString());
        e.printStackTrace();
        return;
      }

      AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
          new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

      trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
      trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);

      player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl(), drmSessionManager);
      player.addListener(new PlayerEventListener());
      eventLogger = new EventLogger(trackSelector);

      player.addListener(eventLogger);
      player.setAudioDebugListener(eventLogger);
      player.setVideoDebugListener(eventLogger);
      player.addMetadataOutput(eventLogger);


      // Only static timelines get the saved window and position back; live streams start at their
      // default position.
      if (isTimelineStatic) {
        if (playerPosition == C.TIME_UNSET) {
          player.seekToDefaultPosition(playerWindow);
        } else {
          player.seekTo(playerWindow, playerPosition);
        }
      }
      player.setPlayWhenReady(shouldAutoPlay);
      playerView.setPlayer(player);
      playerNeedsSource = true;
    }

    Logger.e("MobileTVMainActivity", "Player needs source: " + playerNeedsSource);

    if (playerNeedsSource && !videoIsPaused) {
      MediaSource mediaSource = buildMediaSource();
      // A null source, such as for an unrecognised stream type, leaves playerNeedsSource set, so
      // the next initializePlayer call tries again.
      if (mediaSource == null) {
        return;
      }

      closeActiveDrawer();

      if (isEnabledAd()) {
        String tmpDefLanguage = App.getFlavorSetting("default_language");
        String defLanguage = tmpDefLanguage != null && !tmpDefLanguage.isEmpty() ? tmpDefLanguage : getString(R.string.default_app_language);
        String tmpLanguage = App.getStorage().readString("app-lang", defLanguage);
        String language = tmpLanguage.equals("sr") ? "hr" : tmpLanguage;
        String secondaryLanguage = language.equals("sr_cyr") ? "hr" : language;
        // The ad tag URL is chosen per channel, and a new loader is created on each preparation.
        String url = AppData.getVMAPUrl(getChannelId());

        Logger.e("MobileTVMainActivity", "Ad tag url: " + url);
        Logger.e("MobileTVMainActivity", "Ads Loader: " + adsLoader);
        adsLoader = new ImaAdsLoader(this, Uri.parse(url));
        adsLoader.addCallback(this);


        AdsMediaSource newMediaSource =
            new AdsMediaSource(
                mediaSource,
                buildDataSourceFactory(false),
                adsLoader,
                playerView.getOverlayFrameLayout(),
                mainHandler,
                eventLogger);

        // Position and state are reset only for dynamic timelines, so a seek restored on static
        // content survives.
        player.prepare(newMediaSource, !isTimelineStatic, !isTimelineStatic);
      } else {
        player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
      }

      player.setPlayWhenReady(shouldAutoPlay);

      playerNeedsSource = false;
    }
  }

  /**
   * Returns null below API 18, and the player is then built without DRM. keyRequestProperties is a
   * flat list of name and value pairs: with five entries, pairs 0-1 and 2-3 are set and the odd
   * last entry is ignored.
   */
  private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid, String licensUrl, String[] keyRequestProperties) throws UnsupportedDrmException {
    if (Util.SDK_INT < 18) {
      return null;
    }
    HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licensUrl, buildHttpDataSourceFactory(false));
    if (keyRequestProperties != null) {
      for (int i = 0; i < keyRequestProperties.length - 1; i += 2) {
        drmCallback.setKeyRequestProperty(keyRequestProperties[i], keyRequestProperties[i + 1]);
      }
    }
    return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler,
        eventLogger);
  }


  /**
   * Derives the player source from sStreamUrl, choosing SmoothStreaming, DASH or HLS from markers
   * in the URL. Escaped ampersands become plain ones and the result is written back, so
   * a?x=1&amp;y=2 becomes a?x=1&y=2.
   */
  private MediaSource buildMediaSource() {
    Logger.e("MobileTVMainActivity", "sStreamUrl: " + sStreamUrl);
    if (sStreamUrl == null) {
      return null;
    }

    int type = getStreamType();

    if (sStreamUrl != null && !sStreamUrl.isEmpty()) {
      sStreamUrl = sStreamUrl.replace("&amp;", "&");
    }

    // After a pause during DASH catchup, chunk_time and delay are rebuilt from the saved window
    // start minus 30 minutes: now 10000 s with a window start of 6000 s gives delay 10000 - 6000 -
    // 1800 = 2200. The saved start is used only once.
    if (type == C.TYPE_DASH && isCatchup() && catchupStreamLastWindowStartTimeMilliseconds != 0L) {
      String currentStreamUrl = sStreamUrl;

      if (sStreamUrl.contains("&chunk_time")) {
        currentStreamUrl = sStreamUrl.substring(0, sStreamUrl.indexOf("&chunk_time"));
      }

      long chunk_time = System.currentTimeMillis() / 1000;
      long delay = 30 * 60; //30 min in seconds
      long last_window_start_time = catchupStreamLastWindowStartTimeMilliseconds / 1000;

      delay = chunk_time - last_window_start_time - delay;

      Logger.e("MobileTVMainActivity", "Chunk time:" + chunk_time + " Last window start time:" + last_window_start_time + " Delay:" + delay);

      sStreamUrl = currentStreamUrl + "&chunk_time=" + chunk_time + "&delay=" + delay;

      catchupStreamLastWindowStartTimeMilliseconds = 0L;
    }

    Uri streamUri = Uri.parse(sStreamUrl);

    Logger.e("MobileTVMainActivity", "Stream: " + streamUri);

    switch (type) {
      case C.TYPE_SS:
        return new SsMediaSource.Factory(
            new DefaultSsChunkSource.Factory(mediaDataSourceFactory), manifestDataSourceFactory)
            .createMediaSource(streamUri, mainHandler, eventLogger);
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(
            new DefaultDashChunkSource.Factory(mediaDataSourceFactory), manifestDataSourceFactory)
            .createMediaSource(streamUri, mainHandler, eventLogger);
      case C.TYPE_HLS:
        return new HlsMediaSource.Factory(mediaDataSourceFactory)
            .createMediaSource(streamUri, mainHandler, eventLogger);
      // An unrecognised stream type shows an error and returns null. The caller then skips
      // preparing the player.
      case C.TYPE_OTHER:
        showError(L10N.getTarget("messages/lbl_error", L10N.getTarget("messages/lbl_error")),
            L10N.getTarget("messages/lbl_linear_can_not_play", WATCH_CONTENT_MESSAGE_1));
        return null;
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
  }

  private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
    return ((App) getApplication())
        .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  private DataSource.Factory buildManifestDataSourceFactory() {
    return ((App) getApplication())
        .buildManifestDataSourceFactory();
  }

  private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
    return ((App) getApplication())
        .buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }


  /**
   * Saves autoplay, the window and, only for a seekable window, the position for the next player.
   * It then releases the player and the ads loader.
   */
  private void releasePlayer() {
    if (player != null) {
      shouldAutoPlay = player.getPlayWhenReady();
      playerWindow = player.getCurrentWindowIndex();

      playerPosition = C.TIME_UNSET;
      Timeline timeline = player.getCurrentTimeline();
      if (timeline != null && !timeline.isEmpty() && timeline.getWindow(playerWindow, window).isSeekable) {
        playerPosition = player.getCurrentPosition();
      }

      player.release();

      isPlayerReady = false;
      player = null;
      eventLogger = null;
    }
    if (adsLoader != null) {
      adsLoader.release();
    }
  }

  /**
   * Ads need both the advertisement switch and a VMAP setting.
   */
  private boolean isEnabledAd() {
    return AppData._advertisement && AppData._advertisementVMAP != null;
  }

  private boolean isPlayingAd() {
    return player != null && player.isPlayingAd();
  }


  /**
   * Closes the menu drawer, then opens the bottom composition through openLeftDrawer, waiting
   * first for the right drawer to close if it is open. The one-shot listener removes itself after
   * firing.
   */
  private void openChannelInfo() {
    mMenuDrawer.close();

    if (mRightDrawer != null && !mRightDrawer.getState().equals(Drawer.State.CLOSED)) {
      mRightDrawer.addStateListener(new Drawer.StateListener() {
        @Override
        public void onClosed(Drawer drawer) {

          openLeftDrawer();
          mBottomDrawerComposition.show();

          mRightDrawer.removeStateListener(this);
        }
      });

      mRightDrawer.close();
    } else {
      openLeftDrawer();
      mBottomDrawerComposition.show();
    }
  }


  /**
   * The first matching marker wins, in the order .mpd, .m3u8, /Manifest, so a URL containing both
   * .mpd and .m3u8 counts as DASH. Null, empty and unmatched URLs are TYPE_OTHER.
   */
  private int getStreamType() {
    if (sStreamUrl == null || sStreamUrl.isEmpty()) {
      return C.TYPE_OTHER;
    }

    if (sStreamUrl.contains(".mpd")) {
      return C.TYPE_DASH;
    } else if (sStreamUrl.contains(".m3u8")) {
      return C.TYPE_HLS;
    } else if (sStreamUrl.contains("/Manifest")) {
      return C.TYPE_SS;
    }

    return C.TYPE_OTHER;
  }

  @Override
  public void onLoaded() {
    Logger.e("MobileTVMainActivity", "onLoaded: ");
  }


  private void errorOccurred() {
    errorOccurred(0);
  }

  /**
   * Shows at most one playback error popup at a time, and logs any code in hex, so 1001 appears as
   * 0x3e9. A missing network and an unavailable channel get their own messages. Otherwise, retry
   * reopens the video, and cancel sends a right swipe and marks the screen stopped.
   */
  private void errorOccurred(int error) {
    sIdleTimer.stop();

    if (errorShown) {
      return;
    }

    if (error != 0) {
      ErrorDescription errorDescription = PlaybackError.getDescription(error);

      String hex = "0x" + Integer.toHexString(error);
      String description = errorDescription != null ? errorDescription.description : "Unknown error";
      Logger.e("MobileTVMainActivity", "code: " + hex + " [" + description + "]");
    }

    if (!Utilities.isNetworkAvailable(getBaseContext())) {
      showError(L10N.getTarget("messages/lbl_error", L10N.getTarget("messages/lbl_error")),
          L10N.getTarget("messages/lbl_error_no_internet_connection"));
      return;
    }

    if (currentProgrammeItem != null && !currentProgrammeItem.channel.isAvailable()) {
      showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
          L10N.getTarget("messages/lbl_watch_subscribe_epg", WATCH_CONTENT_MESSAGE_2),
          new BaseActivity.ErrorPopupCallback() {
            @Override
            public void onClose() {
              startHomeActivity();
            }
          });

      return;
    }


    showYesNo(L10N.getTarget("messages/lbl_player_error_title"),
        L10N.getTarget("messages/lbl_player_error_content", "Error during streaming!"),
        L10N.getTarget("messages/lbl_playback_error_btn_ok", "Pokušaj ponovo"),
        L10N.getTarget("messages/lbl_playback_error_btn_cancel", "Odustani"),
        new BaseActivity.PopupCallback() {
          @Override
          public void onSuccess() {
            showOverlay(getChannelLogo());

            reOpenVideo();
            errorShown = false;
          }

          @Override
          public void onFailure() {
            onSwipeRight();
            stopped = true;
            errorShown = false;
          }
        });
    // Set after showYesNo, so the checks above run only for the first error; the popup's callbacks
    // clear it.
    errorShown = true;
  }


  @Override
  public boolean performActionBack() {
    final Activity current = App.getCurrentActivity();
    boolean isMainTaskActivity = current instanceof MainActivity;

    final boolean closeTask = super.performActionBack();

    return closeTask;
  }


  /**
   * When the ad ends or fails, channel info opens, because doPreparation leaves that to these
   * callbacks while ads are enabled.
   */
  @Override
  public void onEnded() {
    Logger.e("MobileTVMainActivity", "Advertisement on ended");
    openChannelInfo();
  }

  @Override
  public void onError() {
    Logger.e("MobileTVMainActivity", "Advertisement on error");
    openChannelInfo();
  }

  /**
   * An ad starting hides the overlay, closes drawers and hides the bottom composition, so nothing
   * covers it.
   */
  @Override
  public void onPlay() {
    Logger.e("MobileTVMainActivity", "Advertisement on play: ");
    hideOverlay();
    closeActiveDrawer();
    mBottomDrawerComposition.hide();

  }

  @Override
  public void onVolumeChanged(int percentage) {
    Logger.e("MobileTVMainActivity", "Advertisement on volume changed");
  }


  @Override
  public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

  }

  @Override
  public void onLongPress() {

  }

  /**
   * A new adapter is bound on each call; an empty list leaves the current adapter in place.
   */
  private void initEditorsPickListingAdapter(ArrayList<VODVideoItem> items) {
    if (rvEditorsPickListing == null) return;
    if (items == null || items.size() == 0) return;

    recyclerViewAdapter = new MyRecyclerViewAdapter(this, items);
    rvEditorsPickListing.setAdapter(recyclerViewAdapter);
  }


  /**
   * Shows the Cast introduction once over the route button, replacing any overlay still shown.
   * Building it is posted to the main thread queue, so it runs after the current work, and the
   * dismiss listener clears the reference.
   */
  private void showIntroductoryOverlay() {
    if (mIntroductoryOverlay != null) {
      mIntroductoryOverlay.remove();
    }
    if ((mMediaRouteButton != null)) {
      Handler mHandler = new Handler();
      mHandler.post(new Runnable() {
        @Override
        public void run() {

          mIntroductoryOverlay = new IntroductoryOverlay.Builder(
              MainActivity.this, mMediaRouteButton)
              .setTitleText("Cast Your favorite show to TV")
              .setOverlayColor(R.color.primary)
              .setSingleTime()
              .setOnOverlayDismissedListener(
                  new IntroductoryOverlay.OnOverlayDismissedListener() {
                    @Override
                    public void onOverlayDismissed() {
                      mIntroductoryOverlay = null;
                    }
                  })
              .build();
          mIntroductoryOverlay.show();
        }
      });
    }
  }

  private void configurePopupWithTracks(PopupMenu menu, MenuItem.OnMenuItemClickListener listener, int rendererIndex) {
  }


  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  // Handles CAST session state Events
  private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {


    /**
     * Casting is flagged as soon as a session starts connecting.
     */
    @Override
    public void onSessionStarting(CastSession session) {
      Logger.e("SESSION TEST", "MP.CAST METHOD TEST *** SESSION STARTING !!!!!!! isCasting = true");
      IS_CASTING = true;
    }

    /**
     * Loads on the receiver the media item built by the last initQuickLook or updateQuickLook, and
     * pauses local playback. The pause icon is set afterwards because playback continues remotely.
     */
    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
      Logger.e("SESSION TEST", "MP.CAST METHOD TEST *** SESSION STARTED !!!!!!!");

      castSession = session;

      MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder()
          .setMediaInfo(mediaInfo)
          .build();
      remoteMediaClient = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
      remoteMediaClient.load(mediaLoadRequestData);
      pausePlay();
      pause.setImageResource(R.drawable.channel_pause);
      invalidateOptionsMenu();
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
      Logger.e("MobileTVMainActivity", "onSessionStartFailed");
    }

    @Override
    public void onSessionEnding(CastSession session) {
      Logger.e("SESSION TEST", "MP.CAST METHOD TEST *** SESSION ENDING !!!!!!!");
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
      Logger.e("MobileTVMainActivity", "onSessioneResumed");
      castSession = session;
      invalidateOptionsMenu();
    }

    /**
     * A session that cannot be resumed stops the receiver's media.
     */
    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
      Logger.e("MobileTVMainActivity", "onSessionResumeFailed");
      if (remoteMediaClient != null) {
        remoteMediaClient.stop();
      }
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
      Logger.e("MobileTVMainActivity", "onSessionSuspended");
    }

    /**
     * Clears the session if it is the one tracked, turns casting off and resumes local playback.
     * Since pausePlay recorded a pause when casting began, the casting time is added to the delay,
     * so 10 minutes of casting adds 600 seconds.
     */
    @Override
    public void onSessionEnded(CastSession session, int error) {
      Logger.e("SESSION TEST", "MP CAST METHOD TEST *** SESSION ENDED !!!!!!! isCasting = false");
      if (session == castSession) {
        castSession = null;
      }
      invalidateOptionsMenu();
      IS_CASTING = false;

      resumePlay();
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
      Logger.e("MobileTVMainActivity", "onSessionResuming");
    }

  }

  /**
   * Parses a category response off the main thread into its VOD model, then publishes the first
   * listing's videos as the editors' pick.
   */
  private class EvaluateData extends AsyncTask<Object, Object,iVODHolder> {
    Context mContext;

    public EvaluateData(Context context){
      mContext = context;
    }
    /**
     * Expects exactly two parameters, the JSON response and the holder. For a video holder, the
     * first element of the video array replaces the holder while keeping the original holder's
     * URL. If reading that element fails, the original holder is returned with the VOD attached.
     */
    @Override
    protected iVODHolder doInBackground(Object... params) {
      if(params.length != 2){
        return null;
      }
      JSONObject json = (JSONObject)params[0];
      iVODHolder holder = (iVODHolder)params[1];
      if(json == null || holder == null){
        return null;
      }
      VOD vod = Services.getGson().fromJson(json.toString(), VOD.class);
      if (holder.getType() == VODType.VIDEO) {
        JSONArray videoJsonArray = json.optJSONArray("video");
        if (videoJsonArray != null && videoJsonArray.length() > 0) {
          try {
            holder = Services.getGson().fromJson(videoJsonArray.get(0).toString(), VODVideoItem.class);
            ((VODVideoItem)holder).setUrl(((VODVideoItem)params[1]).getUrl());
          } catch (JSONException e) {
            holder.setVOD(vod);
            return holder;
          }
        }
      }
      holder.setVOD(vod);
      return holder;
    }

    /**
     * Shows the row unless auto-hide is on, stores the videos of the first alternative of the
     * first listing, rebinds the adapter and starts the hide countdown.
     */
    @Override
    protected void onPostExecute(iVODHolder holder) {
      Logger.e("MobileTVMainActivity", "After evaluating data. Should auto hide editors pick: " + MyRecyclerView.shouldAutoHide);
      if(!MyRecyclerView.shouldAutoHide) {
        toggleEditorsPick();
      }

      // editors' pick videos come from the first alternative of the first listing
      ArrayList<VODListing> listings = holder.vod.getListings();
      if(listings != null && listings.size() > 0) {
        VODListing vodListing = listings.get(0);
        List<VODListingAlternative> vodListingAlternatives = vodListing.getAlternatives();
        VODListingAlternative vodListingAlternative = vodListingAlternatives.get(0);
        App.getSelf().setEditorsPickVideos(holder.vod.getVideos(vodListingAlternative.getList()));
      }

      initEditorsPickListingAdapter(App.getSelf().getEditorsPickVideos());

      resetEditorsPickHideTimer();
    }
  }

  /**
   * Receives player events. It drives the overlay and readiness flags, reports the first play per
   * channel to analytics, starts the error flow, and updates progress and the switch to the next
   * programme on timeline changes.
   */
  private class PlayerEventListener extends Player.DefaultEventListener {

    /**
     * Buffering shows the loading overlay. A ready state while the activity isn't paused counts
     * the play and finishes preparation.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
      Logger.d("MobileTVMainActivity", "Player state changed: " + state);

      switch (state) {
        case Player.STATE_IDLE:
          break;
        case Player.STATE_BUFFERING:
          isPlayerReady = false;
          if (!isOverlayVisible()) {
            showOverlay(getChannelLogo());
          }
          break;

        case Player.STATE_READY:

          if(activityPaused){
            break;
          }

          if(player != null && player.getPlayWhenReady()){
            // The assignment inside the label stores the reported channel id in sentChannelId, so
            // the next ready state on the same channel sends nothing.
            if(sentChannelId != getChannelId()) {
              App.getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Video Plays").setAction(App.getFlavorSetting("analytics_base_url"))
                  .setLabel(MainActivity.getChannelName()+"|VideoID:"+(sentChannelId = getChannelId())+"|").build());
              Logger.d("analytics","video plays");
            }
          }

          isPlayerReady = true;

          doPreparation();

          tryToShowMultipleAudioButton();

          break;
        default:
          break;
      }
    }

    /**
     * Every player error goes through errorOccurred, which shows at most one popup.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
      Logger.e("MobileTVMainActivity", error.toString());
      errorOccurred();
      playerNeedsPrepare = true;
    }

    /**
     * Records the last renderer index that handles video or audio; the result is only logged.
     */
    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray selections) {
      int indexOfVideoRenderer = -1;
      for (int i = 0; i < player.getRendererCount(); i++) {
        if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO
            || player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
          indexOfVideoRenderer = i;
        }
      }
      Logger.d("MobileTVMainActivity", "indexOfVideoRenderer: " + indexOfVideoRenderer);
    }

    /**
     * isTimelineStatic follows the last window's dynamic flag. Unless paused, progress of the
     * current programme is now - start - timeInPast over its length, computed in whole numbers:
     * 20:00 to 21:00 at 20:40 with a delay of 600 gives 1800 of 3600, which is 50 percent, and
     * 1799 s gives 49.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
      isTimelineStatic = timeline != null
          && timeline.getWindowCount() > 0
          && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;

      if (!videoIsPaused) {
        long now = System.currentTimeMillis() / 1000;

        long start = currentProgrammeItem != null ? currentProgrammeItem.start : 0;
        long stop = currentProgrammeItem != null ? currentProgrammeItem.stop : 0;


        long progress = now - start - timeInPast;
        long duration = stop - start;
        float percentage = 0;

        if (progress > 0 && duration > 0) {
          percentage = 100 * progress / duration;

          if (percentage > 100)
            percentage = 100;
        }

        currentProgrammeProgressIndicator.setPercent(percentage);

        if (nextProgramme != null) {
          // Since sinceNextStart must exceed 10, now is already past the next programme's start.
          // The switch therefore happens once the bar reaches 100, the next programme began more
          // than 10 seconds ago and the player is ready.
          long sinceNextStart = now - nextProgramme.start;
          if (nextProgramme != null
              && (now <= nextProgramme.start || percentage >= 100)
              && sinceNextStart > 10
              && isPlayerReady) {
            // pause unless the age rating check allows the next programme right away
            if (!enterPin(3, nextProgramme.ageRating, nextProgramme.channel.getRating(), new BaseActivity.PopupCallback() {
              @Override
              public void onSuccess() {
                // Passing the check moves the panel to the next programme and continues playback;
                // failing it releases the player.
                updateQuickLook(nextProgramme);
                resumePlay();
              }

              @Override
              public void onFailure() {
                releasePlayer();
              }
            }, true)) {
              pausePlay();
            }
          }
        }

      }
    }

  }
}
