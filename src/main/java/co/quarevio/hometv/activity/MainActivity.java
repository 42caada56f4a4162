package co.quarevio.hometv.activity;

import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.adapter.MyRecyclerViewAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.MyListAdapter;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.davor.ScrollingListView;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.exo.EventLogger;
import co.quarevio.hometv.player.exo.TrackSelectionHelper;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.Shelf;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.TwoStepDrawer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Timer;

public class MainActivity extends TouchActivity implements DrawerManagerExo,
        ClientProperties.PlayerActivity, SurfaceHolder.Callback, VideoAdPlayer.VideoAdPlayerCallback,
        AudioCapabilitiesReceiver.Listener {


  public static final String LOG_TAG = "MobileTV";
  public static final String TAG = "MobileTVMainActivity";
  public static boolean canRunAd = true;
  private static ProgrammeItem catchupData;
  public static ProgrammeItem currentProgrammeItem;
  private static float mChannelAspectRatio;
  private static float mChannelAspectRatioOld;
  private static long mChannelId;
  private static long mChannelIdOld;
  private static String mLogoUrl;
  private static String mLogoUrlOld;
  private static String sStreamUrl;
  private static String sStreamUrlOld;
  private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
  private static long pausedAt = 0;
  public static long timeInPast = 0;
  public static boolean shouldPlayCatchup = false;
  public static boolean isPlayerReady = false;
  private static boolean created = false;
  private static final CookieManager defaultCookieManager = new CookieManager();
  public static boolean IS_CASTING = false;
  private static int ID_OFFSET = 2;
  public static boolean emptyCredits = true;
  public static boolean filledCredits = false;

  static {
    // Accepts only cookies from the host that set them. This is set once for the shared static
    // manager.
    defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  private ImaAdsLoader adsLoader;
  private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
  ImageView backToLive;
  private CastSession castSession;
  private View catchupMore;
  ImageView channelLogo;
  private int channelPosition;
  private Uri contentUri;
  LinearLayout credits;
  TextField currentProgrammeDuration;
  TextField currentProgrammeEnd;
  ProgressIndicator currentProgrammeProgress;
  ProgressIndicator currentProgrammeProgressIndicator;
  TextField currentProgrammeStart;
  TextField currentProgrammeTitle;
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
  private boolean isTimelineStatic;
  ImageView iv30sBackward;
  ImageView iv30sForward;
  private ImageView ivToggleEditorsPick;
  private LinearLayout llSaveToTargetsContainer;
  private Drawer mBottomDrawer;
  private TwoStepDrawer mBottomDrawerComposition;
  private CastContext mCastContext;
  private CastStateListener mCastStateListener;
  public Channel mChannel;
  private ScrollingListView mChannelList;
  private MyListAdapter mChannelListAdapter;
  private LinearLayout mCredits;
  private IntroductoryOverlay mIntroductoryOverlay;
  private Drawer mLeftDrawer;
  private MediaRouteButton mMediaRouteButton;
  private Drawer mMenuDrawer;
  private MenuDrawerListenerExo mMenuManager;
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
  private NpvrReminders.Reminder nPvrReminderForCurrentProgramme;
  ProgrammeItem nextProgramme;
  ImageView pause;
  private SimpleExoPlayer player;
  private boolean playerNeedsPrepare;
  private boolean playerNeedsSource;
  private long playerPosition;
  private SimpleExoPlayerView playerView;
  private int playerWindow;
  private ImageView posterHolder;
  ProgrammeItem previousProgramme;
  TextView programmeDescription;
  TextView programmeEpisodeName;
  TextView programmeEpisodeNumber;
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
  private ArrayList<String> subtitlesKeys;
  private ArrayList<String> subtitlesUrls;
  private ViewGroup.MarginLayoutParams surfaceParamas;
  Handler timerHandler;
  Day today;
  private SafeList<ProgrammeItem> todayProgrammes;
  Day tomorrow;
  private SafeList<ProgrammeItem> tomorrowProgrammes;
  private MotionEvent touched;
  private TrackSelectionHelper trackSelectionHelper;
  private DefaultTrackSelector trackSelector;
  private TextView tvEditorsPickCaption;
  private View twitterShare;
  private AspectRatioFrameLayout videoFrame;
  String videoUrl;
  private Timeline.Window window;
  Day yesterday;
  private boolean errorShown = false;
  private final Func func = new Func();
  Shelf programmesListing = null;
  private boolean selectMkd = false;
  private boolean activityPaused = false;
  private long catchupStreamLastWindowStartTimeMilliseconds = 0;
  private boolean useHierarchyViewer = false;
  private String mSelectedMediaPlayer = "mMediaPlayer";
  private boolean enableBackgroundAudio = false;
  private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
  private boolean videoIsPaused = false;
  private boolean canBackwardOrForward = false;
  PopupMenu popupSubtitles = null;
  private boolean isRadio = false;
  private boolean swiping = false;
  // Keeps the drawers open while the list is being scrolled
  private View.OnTouchListener scrollListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        Drawer.restartTimer();
      }
      return false;
    }
  };
  ProgrammeItem firstProgramme = null;
  /**
   * If 25 seconds pass without the idle timer being reset, it is treated as a playback error.
   */
  private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000).setAction(new Runnable() {
    @Override
    public void run() {
      errorOccurred();
    }
  });
  private Handler handler = new Handler();
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      if (isFinishing()) {
        return;
      }
      mBottomDrawerComposition.closeAll();
      // The callback removes itself so that a queued repeat cannot close the drawers again.
      handler.removeCallbacks(this);
    }
  };
  private boolean stopped = false;
  private long sentChannelId = 0;


  private Drawer mActiveDrawer;

  public void closeAllDrawers() {
    drawerOpener.closeActive();
  }

  private void openLeftDrawer() {
    // The channel info drawer is not opened once the activity has stopped or while an error is
    // shown.
    if (stopped || errorShown)
      return;
    if(mLeftDrawer != null) {
      if (mLeftDrawer.getState().equals(Drawer.State.CLOSED))
        showChannelInfo();
      else {

        // If the drawer is not closed, the listener waits for it to finish closing before showing
        // the channel info, then removes itself so it runs only once.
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
  private void resetCatchupData() {
    catchupData = null;
    pausedAt = 0;
    timeInPast = 0;

    if (backToLive != null) {
      backToLive.setVisibility(View.GONE);
    }
  }

  /**
   * Chains drawers: once the active drawer closes, the queued drawer opens once and the queue is
   * cleared.
   */
  class DrawerManager extends Drawer.StateListener {

    private Drawer nextDrawer;

    private DrawerManager setNextDrawer(Drawer nextDrawer) {
      this.nextDrawer = nextDrawer;
      return this;
    }

    private void closeActive() {
      if (mActiveDrawer != null)
        mActiveDrawer.close();
    }

    @Override
    public void onClosed(Drawer drawer) {
      // A close with nothing queued does nothing.
      if (nextDrawer == null)
        return;
      nextDrawer.open();
      nextDrawer = null;
    }
  }

  private DrawerManager drawerOpener = new DrawerManager();

  private void startPlayerFromIntentData(){
    if (EPGData.channelMap == null)
      return;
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
      startStreamByChannelId(mChannel.id);
    } else {
      int len = intentProgrammeID.length();
      // Only the first nine characters of the programme id are kept, and then every non-digit is
      // stripped, so "12345-678901" becomes "12345678" and an id longer than nine digits is cut to
      // its first nine before the lookup.
      if (len > 9) {
        len = 9;
      }
      intentProgrammeID = intentProgrammeID.substring(0, len);
      // The trim happens before the strip, so non-digits inside the first nine characters shorten
      // the id further. An id with no digits becomes empty and is looked up as such.
      intentProgrammeID = intentProgrammeID.replaceAll("[^\\d]", "");
      final ProgrammeItem programme = ch.getProgrammeByID(intentProgrammeID);

      Logger.e(TAG, "Channel programme list: " + mChannel.programmesMap);
      Logger.e(TAG, "Programme from Intent data: " + (programme == null ? "null" : programme.title)
              + "\n for programme id: " + intentProgrammeID);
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

        if (!mChannel.isCatchupEnabled()) {
          showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
                  L10N.getTarget("messages/lbl_linear_no_catchup", WATCH_CONTENT_MESSAGE_3), new ErrorPopupCallback() {
                    @Override
                    public void onClose() {
                      startFirstChannel();
                    }
                  });
        } else {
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
        showError(L10N.getTarget("messages/lbl_player_error_title", "Error"),
                L10N.getTarget("messages/lbl_linear_can_not_play", WATCH_CONTENT_MESSAGE_1), new ErrorPopupCallback() {
                  @Override
                  public void onClose() {
                    startFirstChannel();
                  }
                });
      } else {

        // When a PIN has already been entered, this branch starts nothing and only falls through
        // to clearing the intent state below.
        if (!JustData.isPinEntered()) {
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
    }
    // The intent state is cleared on every path, including the error paths, so that the same deep
    // link is not replayed. Each error callback still reaches startFirstChannel or
    // startStreamByChannelId later, when the popup closes.
    App.browsableIntent = null;
    intentChannelId = 0;
    intentProgrammeID = "";
  }

  public void startProgrammeItem(ProgrammeItem programme) {
    if (programme.channel == null) {
      return;
    }
    Channel channel = programme.channel;
    // When the programme belongs to a channel other than the one currently set, it is re-pointed
    // at the current channel. That channel can be null, so the check below it is needed.
    if (channel.id != getChannelId()) {
      channel = EPGData.channelMap.get(getChannelId());
      programme.channel = channel;
    }
    mProgramme = programme;
    if (channel == null) {
      return;
    }

    long timeStamp = 0;
    // Check if user pressed on program in EPG
    if (programme == nextProgramme && nextProgramme.start < System.currentTimeMillis() / 1000 &&
            nextProgramme.stop > System.currentTimeMillis() / 1000 ) {
      currentProgrammeItem = nextProgramme;
      previousProgramme = currentProgrammeItem.getPreviousProgramme();
      nextProgramme = currentProgrammeItem.getNextProgramme();
      timeInPast = 0;
    } else  {
      resetCatchupData();

      timeStamp = System.currentTimeMillis() / 1000;
      // timeInPast is the number of seconds from the programme start to now. For example, a
      // programme that started at 1000 with now at 1600 gives a delay of 600.
      timeInPast = timeStamp - programme.start;
      pausedAt  = 0;
      // resetCatchupData has already cleared pausedAt and timeInPast, so timeInPast is set again
      // after the reset. Reversing these steps would wipe the delay.
      updateCatchupData(programme, true);
    }
    // If this was not a click on live programme info then assume a click on a catchup programme.
    if ( channel.isCatchupEnabled()  && timeInPast > 0) {
      if (channel.catchup != null && channel.catchup.url != null && !channel.catchup.url.isEmpty() && timeInPast > 0) {
        MainActivity.canRunAd = false;
        Logger.e(TAG, "Can't run advertisement (timeInPast)");
        // Catchup playback turns off ads for the whole app through the static flag.
        startStream(channel.catchup.url + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
      } else {
        // On this path timeStamp is always set, because timeInPast > 0 can only come from the else
        // branch above. The first branch leaves timeStamp at 0 and timeInPast at 0.
        startStream(channel.streamUrl + "&chunk_time=" + timeStamp + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
      }
    } else {
      startStream(channel.streamUrl, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
    }
  }

  public void startStreamByChannelId(long id) {
    if (EPGData.channelMap == null)
      return;


    // The id is first looked up as a channel-map key. If that fails, it is looked up as an EPG id.
    final Channel ch = EPGData.channelMap.get(id) == null ? getChannelByEpgId(id) : EPGData.channelMap.get(id);
    if (ch  == null) {
      // An unknown channel rolls mChannelId back to the previously played channel before the error
      // is shown.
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
      // A live start always clears any catchup position, which also hides the back-to-live button.
      resetCatchupData();
      startStream(ch.streamUrl, id, ch.getLogoUrl(), ch.getAspectRatio());
    }
  }

  public void startStreamByChannelId(long id, long timeStamp) {
    // This overload does not check channelMap for null, unlike the one above.
    final Channel ch = EPGData.channelMap.get(id);
    if (ch  == null) {
      return;
    }
    // Here timeStamp is a delay in seconds, not an absolute time. Any positive delay shows the
    // back-to-live button.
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

  public static String setStreamUrl(String streamUrl, long channelId, String logoUrl, float channelAspectRatio) {
    // The previous values are saved only when the URL really changes. Setting the same URL again
    // keeps the older "Old" snapshot, which is used to fall back to the last working channel.
    if (sStreamUrl != null && !sStreamUrl.equals(streamUrl)) {
      sStreamUrlOld = sStreamUrl;
      mLogoUrlOld = mLogoUrl;
      mChannelIdOld = mChannelId;
      mChannelAspectRatioOld = mChannelAspectRatio;
    }
    // The URL, logo, id and aspect ratio are always overwritten together so they describe the same
    // stream. The first call, when sStreamUrl is still null, saves no previous values.
    sStreamUrl = streamUrl;
    mLogoUrl = logoUrl;
    mChannelId = channelId;
    mChannelAspectRatio = channelAspectRatio;
    return streamUrl;
  }

  /**
   * This stores the catchup URL and channel details without starting playback, and records the
   * programme as catchupData.
   */
  public static void setStreamCatchupStreamUrl(ProgrammeItem programme) {

    if (programme.channel == null) {
      return;
    }
    long timeStamp = System.currentTimeMillis() / 1000;
    // This is updated even when timeInPast is zero or negative, for a programme that has not
    // started. In that case the live URL is used, with a delay that is not positive.
    timeInPast = timeStamp - programme.start;
    Channel channel = programme.channel;
    // ads are turned off only when a catchup URL exists and the programme is in the past.
    if (channel.catchup != null && channel.catchup.url != null && !channel.catchup.url.isEmpty() && timeInPast > 0) {
      MainActivity.canRunAd = false;
      Logger.e(TAG, "Can't run advertisement (timeInPast)");
      setStreamUrl(channel.catchup.url + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
    } else {
      setStreamUrl(channel.streamUrl + "&chunk_time=" + System.currentTimeMillis() / 1000 + "&delay=" + timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
    }
    catchupData = programme;
  }
}
