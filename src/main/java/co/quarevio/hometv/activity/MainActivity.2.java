package co.quarevio.hometv.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.debug.ViewServer;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TwoStepDrawer;
import co.quarevio.hometv.widget.recyclers.MyRecyclerView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TouchActivity implements DrawerManagerExo, ClientProperties.PlayerActivity, SurfaceHolder.Callback, VideoAdPlayer.VideoAdPlayerCallback, AudioCapabilitiesReceiver.Listener {

    public static boolean canRunAd = true;

    private static ProgrammeItem catchupData;
    private static boolean created = false;

    private ImageView ivToggleEditorsPick;
    private RecyclerView rvEditorsPickListing;
    private TextView tvEditorsPickCaption;
    private View mVideoErrorOverlay;
    private ImageView imgBtnSubtitles;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    private static final CookieManager defaultCookieManager;
    static {
        defaultCookieManager = new CookieManager();
    }

    /**
     * Falls back to the home activity unless a different previous channel exists whose stream URL
     * is non-null, non-empty and differs from the current one. sStreamUrl must be non-null here
     * when the channel ids differ.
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

    /**
     * Один из параметров - sStreamUrl - позволяет хранить значение, которое используется для проигрывания выбранного
     * сейчас (начиная с момента нажатия кнопки выбора телеканала и до завершения данных о канале) канала телевидения.
     */
    private static String sStreamUrl;
    private static String mLogoUrl;
    /**
     * Идентификатор канала, на который сейчас переключились и который проигрывается.
     */
    private static long mChannelId;

    public static String getStreamUrl() {
        return sStreamUrl;
    }

    public static long getChannelId() {
        return mChannelId;
    }


    /**
     * Returns "-" when the current channel id is not in the EPG channel map, for example before
     * the EPG has loaded.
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
     * Дополнительные параметры, которые позволяют хранить значение о предыдущем канале. Обычно переменные с поставленным суффиксом
     * Old используются для проигрывания предыдущего канале...
     */
    private static String sStreamUrlOld;
    private static String mLogoUrlOld;
    private static long mChannelIdOld;

    private static float mChannelAspectRatioOld;

    private boolean selectMkd = false;
    private boolean useHierarchyViewer = false;

    /** Name of the media player which consumes the stream now. **/
    private String mSelectedMediaPlayer = "mMediaPlayer";

    /**
     * Stores the new stream first so the overlay, subscription check, channel list, quick look and
     * programme list all see the new channel.
     */
    public void startStream(String streamUrl, long channelId, String logoUrl, float aspectRatio) {
        setStreamUrl(streamUrl, channelId, logoUrl, aspectRatio);
        showOverlay(logoUrl);
        checkSubscription();
        initChannelList();
        initQuickLook();
        initProgrammesListForChannel(channelId);
    }


    /************************************************************************************************
     * Menu (drawer) handle - Menu opener
     ***********************************************************************************************/
    private DrawerManager drawerOpener = new DrawerManager();

    private Drawer mTopDrawer;
    private Drawer mRightDrawer;
    private Drawer mLeftDrawer;
    private Drawer mBottomDrawer;
    private TwoStepDrawer mBottomDrawerComposition;
    private Drawer mMenuDrawer;
    private MenuDrawerListenerExo mMenuManager;

    /**
     * Fields required for initialization of ExoPlayer.
     */
    private SimpleExoPlayerView playerView;
    private AspectRatioFrameLayout videoFrame;

    private DataSource.Factory mediaDataSourceFactory;
    private DataSource.Factory manifestDataSourceFactory;

    private Handler mainHandler;
    private Timeline.Window window;
    private PlaybackControlView.ControlDispatcher seekDispatcher;

    private Drawer mActiveDrawer;

    private boolean shouldAutoPlay;

    private CastStateListener mCastStateListener;
    private SessionManager mSessionManager;

    private CastContext mCastContext;
    private MediaRouteButton mMediaRouteButton;

    /**
     * Fields required for handling screen size.
     */
    private ScreenInfo screenInfo;
    private int screenWidth;
    private int screenHeight;

    @Override
    public void setActiveDrawer(Drawer drawer) {
        mActiveDrawer = drawer;
    }

    @Override
    public Drawer getActiveDrawer() {
        return mActiveDrawer;
    }

    /**
     * The bottom drawer is part of a two-step composition, so closing it goes through closeAll to
     * also close the shelf.
     */
    @Override
    public void closeActiveDrawer() {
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

    public static void setChannelId(long channelId) {
        mChannelId = channelId;
    }

    /**
     * Swipes are swallowed while an ad plays. An open shelf is closed first; then the left drawer
     * opens if none is active, the right one closes if it is active, and any other drawer is
     * closed before the left one opens.
     */
    @Override
    public boolean onSwipeRight() {
        if (isPlayingAd()) {
            return true;
        }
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
     * Mirror of onSwipeRight: opens the right drawer, closes the left one, or switches from
     * another drawer to the right one.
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
     * While the bottom drawer is still animating, the swipe is ignored; only a fully open bottom
     * drawer expands to the shelf.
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
     * With nothing open, menu type 1 opens the top drawer and every other type opens the bottom
     * composition.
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
     * Null pointer exceptions from drawers not yet created are caught so a tap during setup does
     * not crash; the tap is always reported as handled.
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
                String url = AppData.getVodSearchBaseUrl() + "/category_id/" + categoryId;
                Logger.e("MobileTVMainActivity", "Editors pick listing URL: " + url);
                SpectarRestClient.VOD.getVODbyUrl(url, new JsonHttpResponseHandler() {

                    // A string body is parsed and forwarded to the JSONObject overload; a parse
                    // failure is routed to onFailure.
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
                        // The response may be null on failure, so this log line can itself throw.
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
     * Views are looked up only once and start hidden until showEditorsPickListing decides whether
     * to show them; the list scrolls horizontally.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.e("MobileTVMainActivity", "onCreate");
        Logger.e("MobileTVMainActivity", "onCreate previous activity: " + App.getPreviousActivity());

        created = true;
        canRunAd = true;

        // The Cast session manager is fetched before super.onCreate and any failure is reported
        // and swallowed, leaving mSessionManager null; code that uses it must tolerate null.
        try {
            mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        } catch (Exception e) {
            mSessionManager = null;
            SpectarRestClient.reportExceptionToCrashlytics(e, "Failed to instantiate SessionManager: " + e.getMessage(), null);
        }
        super.onCreate(savedInstanceState);
        App.updateNpvrReminders();

        shouldAutoPlay = true;
        mediaDataSourceFactory = buildDataSourceFactory(true);
        manifestDataSourceFactory = buildManifestDataSourceFactory();
        mainHandler = new Handler();
        window = new Timeline.Window();
        seekDispatcher = PlaybackControlView.DEFAULT_CONTROL_DISPATCHER;


        App.getDefaultTracker().setScreenName("Live Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // block screenshots and screen recording of the video
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Clearing the previous-channel fields on every create means startPrevious cannot jump
        // back to a channel from an earlier activity instance; mChannelIdOld of -1 and an aspect
        // ratio of -1 mark "no previous channel".
        sStreamUrlOld = null;
        mLogoUrlOld = null;
        mChannelIdOld = -1;
        mChannelAspectRatioOld = -1f;

        Logger.e("MobileTVMainActivity", "Intent:" + getIntent());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // A channelId extra of zero or below is ignored, so the static channel id left from an
        // earlier session stays in effect.
        if (bundle != null && bundle.getLong("channelId") > 0)
        {
            MainActivity.setChannelId(bundle.getLong("channelId"));
        }

        // Layout choice depends on the app type: HRT builds use hrt_video with a cast button, all
        // others use video. Views looked up later must exist in both layouts.
        if ( App.getCurrentType() == App.Type.HRT ) {
            setContentView(R.layout.hrt_video);
            mMediaRouteButton = (MediaRouteButton)findViewById(R.id.media_route_button);

            if ( mMediaRouteButton != null ) {
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
                mCastContext = CastContext.getSharedInstance(this);

                // The cast button is shown only when at least one cast device is available; the
                // listener hides it when none remain and shows it, with the introductory overlay,
                // only on the transition from GONE.
                if ( mCastContext != null && mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE ) {
                    mMediaRouteButton.setVisibility(View.VISIBLE);
                    showIntroductoryOverlay();
                }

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


        // The player view is cast without a null check, so both layouts must contain
        // R.id.player_view.
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.setUseController(false);
        playerView.setUseArtwork(true);
        playerView.requestFocus();

        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);

        // The process-wide cookie handler is replaced only when it is not already this class's
        // static manager, so recreating the activity reuses one cookie store instead of discarding
        // cookies set by earlier requests.
        CookieHandler current = CookieHandler.getDefault();
        if (current != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
        TextView menuCaption = (TextView)findViewById(R.id.menu_caption);
        if(menuCaption != null)
            menuCaption.setText(L10N.getTarget("video/lbl_title", "Channels"));

        mVideoErrorOverlay = findViewById(R.id.error_overlay);

        // overlay subview
        if (mOverlay == null)
        {
            LayoutInflater inflater = getLayoutInflater();
            mOverlay = inflater.inflate(R.layout.loader_animation, null);
        }

        showOverlay(mLogoUrl);

        // When the user has not enabled mobile data ("data3g"), a mobile connection at start, or a
        // later switch to one, pauses playback and shows a popup whose close leaves via
        // performActionBack. With it enabled, no network listener is registered at all.
        final boolean intercatedwith3g = App.getStorage().readBoolean("data3g", false);
        Network.ConnectionStatus connStatus = Network.getConnectionStatus(this);

        if(connStatus.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
            if(!intercatedwith3g) {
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

        if(!intercatedwith3g){
            // Set listener to catch network status changes.
            Network.setConnectionStatusListener(this, new Network.ConnectionStatusListener() {
                @Override
                public void onStatusChanged(final Network.ConnectionStatus oldConnectionStatus, final Network.ConnectionStatus newConnectionStatus, final String extraInfo) {
                    // Network status callbacks may arrive off the UI thread, so the pause and
                    // popup are posted with runOnUiThread.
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
        // initDrawers must run before the selector lookup below, which dereferences mTopDrawer or
        // mMenuDrawer.
        initDrawers();
        initProgrammesListForChannel(getChannelId());
        initQuickLook();

        // The menu selector comes from the top drawer for menu type 1 and from the menu drawer for
        // type 2; for any other type null is passed to setupActivitySelector.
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

        selectMkd = true;
        showSubtitlesPopup(findViewById(R.id.imgBtnSubtitles));

        // The VIEW intent is kept on the App object rather than a field, so it outlives this
        // activity instance.
        if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            App.browsableIntent = intent;
        }

        // Deep-link data is resolved either from a VIEW intent stored on App.browsableIntent,
        // which takes priority, or from extras carrying both a non-zero channelId and a programId;
        // playback starts only once the data is resolved.
        if (App.browsableIntent != null || (bundle != null && bundle.getLong("channelId") != 0 && bundle.getString("programId") != null)) {
            resolveImplicitIntentData(App.browsableIntent != null ? App.browsableIntent : intent);
            if (isIntentDataResolved()) {
                startPlayerFromIntentData();
            }
        }
    }

    /**
     * Plays the first channel in the EPG map; an empty map would throw on the array index.
     */
    private void startFirstChannel() {
        if(EPGData.channelMap == null)
            return;

        startStreamByChannelId(EPGData.channelMap.toArray()[0].id);
    }
}
