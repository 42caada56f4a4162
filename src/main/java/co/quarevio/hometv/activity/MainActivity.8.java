package co.quarevio.hometv.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.widget.PopupMenu;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.MyRecyclerViewAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.ErrorDescription;
import co.quarevio.hometv.player.PlaybackError;
import co.quarevio.hometv.player.exo.EventLogger;
import co.quarevio.hometv.player.exo.TrackSelectionHelper;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.TwoStepDrawer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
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
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import java.util.ArrayList;
import java.util.UUID;

public class MainActivity extends TouchActivity implements
        DrawerManagerExo,
        ClientProperties.PlayerActivity,
        SurfaceHolder.Callback,
        VideoAdPlayer.VideoAdPlayerCallback,
        AudioCapabilitiesReceiver.Listener {

    public static ProgrammeItem currentProgrammeItem;
    public static boolean isPlayerReady = false;
    private static String sStreamUrl;
    /**
     * The bandwidth meter is shared by every instance. It feeds adaptive track selection and the
     * data source factories that use it.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private boolean errorShown = false;
    private long catchupStreamLastWindowStartTimeMilliseconds = 0L;
    private boolean videoIsPaused = false;
    private boolean stopped = false;

    // Shows the playback error dialog after 25 seconds of idle time
    private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000L).setAction(new Runnable() {
        @Override
        public void run() {
            errorOccurred();
        }
    });

    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;
    private MediaRouteButton mMediaRouteButton;
    private IntroductoryOverlay mIntroductoryOverlay;
    private boolean playerNeedsSource;
    private boolean shouldAutoPlay;
    private boolean isTimelineStatic;
    private int playerWindow;
    private long playerPosition;
    private EventLogger eventLogger;

    private SimpleExoPlayerView playerView;

    private ImaAdsLoader adsLoader;

    private DataSource.Factory mediaDataSourceFactory;
    private DataSource.Factory manifestDataSourceFactory;
    private TrackSelectionHelper trackSelectionHelper;
    private Timeline.Window window;

    private TwoStepDrawer mBottomDrawerComposition;
    private Drawer mMenuDrawer;
    private Drawer mRightDrawer;

    private MyRecyclerViewAdapter recyclerViewAdapter;
    private RecyclerView rvEditorsPickListing;
    private Handler mainHandler;


    private void initializePlayer() {
        Logger.e("MobileTVMainActivity", "Player: " + player);
        if (player == null) {

            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

            try {
                if (AppData.widevineLicenceUrl != null) {
                    drmSessionManager = buildDrmSessionManagerV18(C.WIDEVINE_UUID, AppData.widevineLicenceUrl, null);
                }

            } catch (UnsupportedDrmException e) {
                Logger.e("MobileTVMainActivity", e.toString());
                e.printStackTrace();
                // When the device cannot set up Widevine DRM, no player is created at all and the
                // method ends here.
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


            // A saved position is only restored for a static timeline. Live or dynamic streams
            // start at their default position instead.
            if (isTimelineStatic) {
                // C.TIME_UNSET is what releasePlayer stores when the window was not seekable.
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            player.setPlayWhenReady(shouldAutoPlay);
            playerView.setPlayer(player);
            // A newly built player always needs a media source. This makes the block below prepare
            // it in the same call.
            playerNeedsSource = true;
        }

        Logger.e("MobileTVMainActivity", "Player needs source: " + playerNeedsSource);

        // While the video is paused, the player is left unprepared. playerNeedsSource stays true,
        // so a later call prepares it.
        if (playerNeedsSource && !videoIsPaused) {
            MediaSource mediaSource = buildMediaSource();

            closeActiveDrawer();

            if (isEnabledAd()) {
                String tmpDefLanguage = App.getFlavorSetting("default_language");
                String defLanguage = tmpDefLanguage != null && !tmpDefLanguage.isEmpty() ? tmpDefLanguage : getString(R.string.default_app_language);
                String tmpLanguage = App.getStorage().readString("app-lang", defLanguage);
                // Serbian Latin is mapped to Croatian. The result is not used when building the ad
                // tag URL below.
                String language = tmpLanguage.equals("sr") ? "hr" : tmpLanguage;
                String secondaryLanguage = language.equals("sr_cyr") ? "hr" : language;
                String url = AppData.getVMAPUrl(getChannelId());

                Logger.e("MobileTVMainActivity", "Ad tag url: " + url);
                Logger.e("MobileTVMainActivity", "Ads Loader: " + adsLoader);
                // A new ads loader is created on every prepare, replacing any previous one. Only
                // the latest instance is released in releasePlayer.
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

                // For a static timeline, the seek done above is kept, so the position and state
                // are not reset. Otherwise both are reset to start fresh.
                player.prepare(newMediaSource, !isTimelineStatic, !isTimelineStatic);
            } else {
                player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
            }

            player.setPlayWhenReady(shouldAutoPlay);

            playerNeedsSource = false;
        }
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid, String licensUrl, String[] keyRequestProperties) throws UnsupportedDrmException {
        // Below API 18, no DRM session manager is built and the player is created without DRM.
        if (Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licensUrl, buildHttpDataSourceFactory(false));
        if (keyRequestProperties != null) {
            // The properties are read as key/value pairs. With an odd length, the trailing key is
            // ignored.
            for (int i = 0; i < keyRequestProperties.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestProperties[i], keyRequestProperties[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler,
                eventLogger);
    }


    private MediaSource buildMediaSource() {
        Logger.e("MobileTVMainActivity", "sStreamUrl: " + sStreamUrl);
        if (sStreamUrl == null) {
            return null;
        }

        // The type is taken before the ampersand rewrite. Detection only looks for ".mpd", ".m3u8"
        // or "/Manifest", which the rewrite does not change.
        int type = getStreamType();

        if (sStreamUrl != null && !sStreamUrl.isEmpty()) {
            // The URL may arrive with HTML-escaped ampersands. Unescaping them here keeps the
            // "&chunk_time" search and the appended parameters consistent with the query string.
            sStreamUrl = sStreamUrl.replace("&amp;", "&");
        }

        // Catch-up DASH URLs get fresh timing parameters only when a last window start time was
        // recorded. The value is cleared afterwards, so a later rebuild reuses the rewritten URL
        // instead of recomputing it.
        if (type == C.TYPE_DASH && isCatchup() && catchupStreamLastWindowStartTimeMilliseconds != 0L) {
            String currentStreamUrl = sStreamUrl;

            // Any earlier "&chunk_time" suffix and everything after it is cut off first, so
            // repeated rebuilds never stack duplicate timing parameters.
            if (sStreamUrl.contains("&chunk_time")) {
                currentStreamUrl = sStreamUrl.substring(0, sStreamUrl.indexOf("&chunk_time"));
            }

            long chunk_time = System.currentTimeMillis() / 1000;
            long delay = 30 * 60; //30 min in seconds
            long last_window_start_time = catchupStreamLastWindowStartTimeMilliseconds / 1000;

            // The delay is seconds elapsed since the last window start, minus a fixed 30 minutes.
            // For example, now=10000 s and window start=7000 s give 10000-7000-1800 = 1200. It
            // goes negative when the window started less than 30 minutes ago.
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
            // An unrecognised stream type shows an error and returns null. The caller then passes
            // that null into prepare or into an AdsMediaSource.
            case C.TYPE_OTHER:
                showError(L10N.getTarget("messages/lbl_error", L10N.getTarget("messages/lbl_error")),
                        L10N.getTarget("messages/lbl_linear_can_not_play", WATCH_CONTENT_MESSAGE_1));
                return null;
            // getStreamType only returns SS, DASH, HLS or OTHER, so this branch is reached only if
            // that method changes.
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
     * The play state, window and position are saved before release so that initializePlayer can
     * restore them. The position is recorded only for a non-empty timeline whose current window is
     * seekable.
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
        // The ads loader is released even when there is no player, but the field is not cleared.
        if (adsLoader != null) {
            adsLoader.release();
        }
    }

    /**
     * Ads require both the advertisement switch and a VMAP setting to be present.
     */
    private boolean isEnabledAd() {
        return AppData._advertisement && AppData._advertisementVMAP != null;
    }

    private boolean isPlayingAd() {
        return player != null && player.isPlayingAd();
    }


    /**
     * If the right drawer is open, the left drawer and bottom composition open only once it
     * finishes closing. The listener removes itself so it fires once.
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
     * The format is guessed from substrings anywhere in the URL, checked in the order DASH, HLS,
     * Smooth Streaming. A URL containing both ".mpd" and ".m3u8" is treated as DASH.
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
     * The idle timer is stopped first so it cannot raise the same error again. errorShown then
     * prevents stacking dialogs until the user answers.
     */
    private void errorOccurred(int error) {
        sIdleTimer.stop();

        if (errorShown) {
            return;
        }

        // Zero means no specific code, as when the idle timer fires. Nonzero codes are only
        // logged, as hex, with their description when one is known.
        if (error != 0) {
            ErrorDescription errorDescription = PlaybackError.getDescription(error);

            String hex = "0x" + Integer.toHexString(error);
            String description = errorDescription != null ? errorDescription.description : "Unknown error";
            Logger.e("MobileTVMainActivity", "code: " + hex + " [" + description + "]");
        }

        // The checks run in priority order: no network first, then an unavailable channel, then
        // the generic retry dialog.
        if (!Utilities.isNetworkAvailable(getBaseContext())) {
            showError(L10N.getTarget("messages/lbl_error", L10N.getTarget("messages/lbl_error")),
                    L10N.getTarget("messages/lbl_error_no_internet_connection"));
            return;
        }

        // An unavailable channel cannot be retried, so closing this dialog goes back to the home
        // activity.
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
        // This is set after the dialog is requested. The dialog callbacks reset it once the user
        // chooses.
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
     * When the ad ends or fails, the channel info drawers are shown again, undoing what onPlay
     * hid.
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

    private void initEditorsPickListingAdapter(ArrayList<VODVideoItem> items) {
        if (rvEditorsPickListing == null) return;
        // A null or empty list leaves any existing adapter in place.
        if (items == null || items.size() == 0) return;

        recyclerViewAdapter = new MyRecyclerViewAdapter(this, items);
        rvEditorsPickListing.setAdapter(recyclerViewAdapter);
    }


    /**
     * Any earlier overlay is removed before a new one is built. Building it is posted to the main
     * looper so the cast button can be laid out first.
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
                                            // Clearing the reference means a dismissed overlay is
                                            // not removed again.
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
}
