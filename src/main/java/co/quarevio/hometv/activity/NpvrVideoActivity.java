/*
 * Plays one recorded programme chosen from the reminder passed in the launching intent, on a
 * screen that also holds the app's menu drawer. onCreate reads the reminder, and getVideo fetches
 * its catalog entry; on success init fills in the title, description and poster and wires up the
 * play button. Tapping play checks the mobile-data setting, then preparePlayer builds an
 * ExoPlayerImpl through getRendererBuilder, which picks DASH with Widevine or HLS from the stream
 * URL. The single player field is created once and reused: lifecycle callbacks pause it through
 * stopPlayer, the SurfaceHolder callbacks attach and detach its surface, and the media controller
 * switches between the normal and full-screen layouts.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.model.NpvrVideo;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.MediaControllerFullscreen;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;

import org.json.JSONObject;

public class NpvrVideoActivity extends BaseActivity implements DrawerManagerExo, SurfaceHolder.Callback, ExoPlayerImpl.Listener {

    MediaControllerFullscreen mediaController;

    private final static String TAG = "NpvrVideoActivity";

    private MenuDrawerListenerExo mMenuManager;

    NpvrVideo npvrVideo;
    NpvrVideo.Movie npvrMovie;

    RelativeLayout loadingPanel, rlNpvrVideoHolder;

    ExoPlayerImpl player;
    /**
     * Set when a new player is built and cleared once prepare() has run, so prepare happens once
     * per player even though preparePlayer is called again on every pause.
     */
    boolean playerNeedsPrepare;

    /**
     * Start position passed to seekTo when the player is built.
     */
    private long playerPosition;
    /**
     * playingVideoUrl holds the final stream URL with the token filled in, so playback errors can
     * be reported with it.
     */
    String imageUrl, playingVideoUrl;

    RelativeLayout llContainerForFullScreen, videoHolder;

    /**
     * Size of the video frame as measured when init runs.
     */
    int videoFrameOriginalWidth, videoFrameOriginalHeight;

    ImageView imgPlayVideo, imgProgrammeIcon;
    FrameLayout videoFrame;

    SurfaceView surfaceView;

    private FrameLayout menuWrapper;
    private View npvrMenuBtn;
    private Drawer mTopDrawer, mActiveDrawer;
    /**
     * Recording chosen on the previous screen, read from the intent extra "selectedReminder"; its
     * id drives the catalog request and its icon gives the poster.
     */
    NpvrReminders.Reminder selectedReminder;

    /**
     * Layout params that videoHolder had in init, which shrinkVideo restores after increaseVideo
     * has replaced them.
     */
    private RelativeLayout.LayoutParams  videoHolderShrinkLayoutParams;



    /**
     * Requests the selected recording's catalog entry through the app's Volley queue, with the
     * loading panel shown until the answer arrives. On error it reports the failure and leaves the
     * screen through onBackPressed.
     */
    private void getVideo() {

        showLoading();

        String id = selectedReminder.getNpvrId();


        String baseUrl = AppData.getVodSearchBaseUrl();
        // Everything from "format/json" on is cut so the id segment can go before a fresh format
        // suffix; for example, "A/format/json" is cut to "A/" before the video_id and format
        // segments are appended.
        if (baseUrl != null && !baseUrl.isEmpty() && baseUrl.contains("format/json")) {
            baseUrl = baseUrl.substring(0, baseUrl.indexOf("format/json"));
        }
        final String vodUrl = baseUrl + "/video_id/" + id +
                "/format/json/capability_override/mpegdash";

        Log.e(TAG, "VOD Catalog URL: " + vodUrl);

        final JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.GET,
                vodUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "vod_catalog/search onResponse: " + response);

                        // Gson maps the whole JSON body onto NpvrVideo.
                        npvrVideo = new Gson().fromJson(response.toString(), NpvrVideo.class);


                        if (npvrVideo != null) {

                            if (npvrVideo.getVideo() != null && npvrVideo.getVideo().size() > 0
                                    && npvrVideo.getVideo().get(0).getVideoAssets().getMovie().size() > 0) {
                                // Only the first video and its first movie asset are used. An
                                // empty movie list leaves npvrMovie unset.
                                npvrMovie = npvrVideo.getVideo().get(0).getVideoAssets().getMovie().get(0);
                            }

                            // init reads npvrMovie and the first video, so it is skipped when no
                            // movie asset was found, and the screen then has no title or play
                            // button.
                            if (npvrMovie != null) {
                                init();
                            }

                            hideLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "vod_catalog/search onError: " + error);
                SpectarRestClient.reportExceptionToCrashlytics(new Exception("vod_catalog/search onErrorResponse"),
                        error != null ? error.getMessage() : "Error downloading npvr video", vodUrl);
                // Leaves the screen, since there is nothing to play.
                onBackPressed();
                hideLoading();
            }
        });

        App.getSelf().addToRequestQueue(jsonObjectReq);

    }


    /**
     * Binds the views once the video data has arrived; it reads the first entry of npvrVideo, so
     * it must run only after getVideo has set npvrMovie.
     */
    private void init(){

        imgProgrammeIcon = (ImageView) findViewById(R.id.poster_holder);
        imageUrl = selectedReminder.getIcon();

        // The poster loads asynchronously from the reminder's icon URL and is shown only when that
        // URL is not empty.
        if(imgProgrammeIcon != null && !imageUrl.isEmpty()) {

            UrlImageViewHelper.setUrlDrawable(imgProgrammeIcon, imageUrl);
            imgProgrammeIcon.setVisibility(View.VISIBLE);

        }



        imgPlayVideo = (ImageView) findViewById(R.id.videoPlayImage);
        imgPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlayAndProgrammeImages();
                startPlayer();
            }
        });

        TextView txtVideoTitle = (TextView) findViewById(R.id.txtVideoTitle);
        TextView txtVideoDescription = (TextView) findViewById(R.id.txtVideoDescription);
        llContainerForFullScreen = (RelativeLayout)findViewById(R.id.llContainerForFullScreen);
        rlNpvrVideoHolder = (RelativeLayout) findViewById(R.id.rlNpvrVideoHolder);
        videoHolder = (RelativeLayout)findViewById(R.id.videoHolder);
        // The holder's current params are saved here so shrinkVideo can put them back after full
        // screen.
        videoHolderShrinkLayoutParams = (RelativeLayout.LayoutParams)videoHolder.getLayoutParams();

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Registering this activity as the callback lets surfaceCreated and surfaceDestroyed hand
        // the surface to the player and take it back.
        surfaceView.getHolder().addCallback(this);

        videoFrame = (FrameLayout)findViewById(R.id.videoSurfaceContainer);

        videoFrameOriginalWidth = videoFrame.getWidth();
        videoFrameOriginalHeight = videoFrame.getHeight();

        // Tapping the video frame toggles the media controller
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before play has been pressed there is no controller, so a tap does nothing.
                if(mediaController == null){

                }else if(mediaController.isShowing()){
                    mediaController.hide();
                }else{
                    mediaController.show();
                }
            }
        });


        // The same first video whose first movie asset became npvrMovie.
        NpvrVideo.Video selectedVideo = npvrVideo.getVideo().get(0);


        txtVideoTitle.setText(selectedVideo.getTitle().getTitleMedium());
        txtVideoDescription.setText(selectedVideo.getTitle().getSummaryLong());

        FrameLayout fullScreenContainer = (FrameLayout) findViewById(R.id.containerForFullScreenVideo);

    }

    /**
     * Brings back the play button and poster; used when playback ends or is refused.
     */
    public void showPlayAndProgrammeImages(){

        if(imgPlayVideo != null)
            imgPlayVideo.setVisibility(View.VISIBLE);

        if(imgProgrammeIcon != null)
            imgProgrammeIcon.setVisibility(View.VISIBLE);

    }

    public void hidePlayAndProgrammeImages(){

        if(imgPlayVideo != null)
            imgPlayVideo.setVisibility(View.GONE);

        if(imgProgrammeIcon != null)
            imgProgrammeIcon.setVisibility(View.GONE);

    }



    private boolean isLoading() {
        // Needs loadingPanel, which onCreate sets only when a reminder was passed.
        return loadingPanel.getVisibility() == View.VISIBLE;
    }

    public void showLoading() {
        if (loadingPanel != null) loadingPanel.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingPanel != null) loadingPanel.setVisibility(View.GONE);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate");

        setContentView(R.layout.activity_npvr_video);


        // The screen view is tracked under the localized recordings title, with a fallback text if
        // no translation exists.
        App.getDefaultTracker().setScreenName(L10N.getTarget("recordings/lbl_recordings_title", "PREGLED SNIMANJA"));
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());


        // Menu buttons
        setupActivityToggle((SelectorMenu)findViewById(R.id.menu_toggle));
        setupActivitySelector((SelectorMenu)findViewById(R.id.menu_main));
        menuWrapper = (FrameLayout)findViewById(R.id.menu_wrapper);

        TextView menuCaption = (TextView)findViewById(R.id.menu_caption);
        if (menuCaption != null) {
            menuCaption.setText(L10N.getTarget("recordings/lbl_recordings_title", "PREGLED SNIMANJA"));
        }

        // Menu NPVR button
        npvrMenuBtn = findViewById(R.id.menu_npvr_btn);
        npvrMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(), NpvrRecordingsActivity.class));
            }
        });



        // Without the extras or the "selectedReminder" entry nothing is loaded and the screen
        // stays empty; loadingPanel is looked up only here, before getVideo shows it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();

            selectedReminder = (NpvrReminders.Reminder)b.getSerializable("selectedReminder");

            if(selectedReminder != null) {
                loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
                getVideo();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The player is flagged as backgrounded, then paused through stopPlayer.
        if (player != null) player.setBackgrounded(true);
        stopPlayer();
    }


    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG, "onResume");

        // Only the backgrounded flag is cleared here; playWhenReady stays as stopPlayer left it.
        if (player != null) player.setBackgrounded(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.e(TAG, "onStop");
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pauses first, then releases the player's resources.
        stopPlayer();
        if (player != null) player.release();
    }

    /**
     * Stopping reuses preparePlayer with playWhenReady false, so it pauses the player without
     * releasing it. With no player yet, there is nothing to stop.
     */
    private void stopPlayer() {
        if (player != null) preparePlayer(false);
    }


    /**
     * Enters full screen by hiding the menu and giving videoHolder the layout params of
     * rlNpvrVideoHolder, so the video takes up that holder's area.
     */
    public void increaseVideo() {

        menuWrapper.setVisibility(View.GONE);

        videoHolder.setLayoutParams(rlNpvrVideoHolder.getLayoutParams());


        // Immersive sticky mode exists from KitKat on; older versions only dim the system bars
        // with low-profile mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide the nav bar and status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

    }

    /**
     * Leaves full screen by restoring the menu, the params saved in init and the system bars.
     */
    public void shrinkVideo() {

        menuWrapper.setVisibility(View.VISIBLE);

        videoHolder.setLayoutParams(videoHolderShrinkLayoutParams);

        // Don't hide the nav bar and status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    /**
     * Runs when the play image is tapped: after the mobile-data check it builds the player or
     * reuses the existing one, then attaches the full-screen media controller.
     */
    private void startPlayer() {


        // Check if we enabled MOBILE DATA Internet connection setting - available only when ConnectionStatus = MOBILE_DATA_CONNECTION
        if (Network.getConnectionStatus(this).equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {

            App app = (App) getApplication();

            // The "data3g" setting defaults to true, so playback over mobile data is refused only
            // when the user has turned it off; the play button and poster come back so the user
            // can try again.
            if (!App.getStorage().readBoolean("data3g", true)) {

                showError(L10N.getTarget("messages/lbl_warning", L10N.getTarget("messages/lbl_warning")),
                        L10N.getTarget("messages/lbl_popup_3g_disabled", "Communication over mobile netowork is disabled. You can enable it in User settings."));

                showPlayAndProgrammeImages();
                return;
            }
        }


        // The first tap builds, prepares and starts the player; later taps reuse it.
        if(player == null){
            // initialize player
            preparePlayer(true);
        } else {
            player.setBackgrounded(false);
        }

        // The controller is looked up on each call and given the current player, so this works for
        // both a new and a reused player.
        mediaController = (MediaControllerFullscreen)findViewById(R.id.mediaController);

        // set listener for fullsscreen button
        mediaController.setOnToggleListener(new MediaControllerFullscreen.OnToggleListener() {
            @Override
            public void onExpand() {
                mediaController.setFullScreen(true);
                increaseVideo();
            }

            @Override
            public void onShrink() {
                mediaController.setFullScreen(false);
                shrinkVideo();
            }
        });


        mediaController.setVisibility(View.VISIBLE);

        if (mediaController != null) {
            // Attach the player to the controller
            mediaController.setPlayer(player);

            // Show the controller
            mediaController.show();
        }


    }

    /**
     * Builds the player on first use, prepares it once, attaches the surface if it already exists
     * and applies playWhenReady. stopPlayer also calls it with false; there the player already
     * exists and is prepared, so only the last two steps take effect.
     */
    private void preparePlayer(boolean playWhenReady) {

        Log.d(TAG, "player prepare: player = " + player + ", playwhenready = " + playWhenReady);


        if (player == null) {

            ExoPlayerImpl.RendererBuilder rendererBuilder = getRendererBuilder();
            // No builder means there is no movie, the URL type is unsupported, or a DASH stream
            // has no DRM data; in each case no player is made and playback does not start.
            if (rendererBuilder == null) return;

            player = new ExoPlayerImpl(rendererBuilder);
            if (player == null) return;


        // The listener and error handlers are registered only when the player is created, so
        // repeat calls do not add them twice.
        player.addListener(this);
        // Each internal error is logged and then passed to onError, which reports it and shows a
        // toast.
        player.setInternalErrorListener(new ExoPlayerImpl.InternalErrorListener() {
            @Override
            public void onRendererInitializationError(Exception e) {
                Log.e(TAG, "onRendererInitializationError: " + e);
                onError(e);
            }

            @Override
            public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
                Log.e(TAG, "onAudioTrackInitializationError: " + e);
                onError(e);
            }

            @Override
            public void onAudioTrackWriteError(AudioTrack.WriteException e) {
                Log.e(TAG, "onAudioTrackWriteError: " + e);
                onError(e);
            }

            @Override
            public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
                Log.e(TAG, "onDecoderInitializationError: " + e);
                onError(e);
            }

            @Override
            public void onCryptoError(MediaCodec.CryptoException e) {
                Log.e(TAG, "onCryptoError: " + e);
                onError(e);
            }

            @Override
            public void onLoadError(int sourceId, IOException e) {
                Log.e(TAG, "onLoadError: " + e);
                onError(e);
            }

            @Override
            public void onDrmSessionManagerError(Exception e) {
                Log.e(TAG, "onDrmSessionManagerError: " + e);
                onError(e);
            }
        });
        player.seekTo(playerPosition);
        playerNeedsPrepare = true;
    }

    if(playerNeedsPrepare){
        try {
            player.prepare();
        } catch (Exception e) {
            Log.e(TAG, "Player prepare error:" + e);
        }

        playerNeedsPrepare = false;
    }

    // The surface may not exist yet; in that case surfaceCreated attaches it later, so both orders
    // work.
    if(surfaceView != null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
        player.setSurface(surfaceView.getHolder().getSurface());
    }

    player.setPlayWhenReady(playWhenReady);
}

    /**
     * Picks the renderer from the movie URL: a URL containing "manifest.mpd" gives DASH with a
     * Widevine callback on the movie's licence URL, one containing "playlist.m3u8" gives HLS, and
     * anything else gives null. DASH is tested first, so it wins if both appear.
     */
    private ExoPlayerImpl.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "AndroidApp");
        String streamingToken  = AppData.streamingToken;

        if (npvrMovie == null) return null;

        String url = npvrMovie.getUrl();

        // A "{TOKEN}" placeholder is replaced with the current streaming token; for example,
        // "A?t={TOKEN}" becomes "A?t=" followed by the token.
        if (url.contains("{TOKEN}")) url = url.replace("{TOKEN}", streamingToken);

        Log.e(TAG, "streaming url: " + url);

        playingVideoUrl = url;



        if (url.contains("manifest.mpd")){ // Dash stream

            Log.e(TAG, "getRenderersBuilder stream:DASH");
            // DASH here requires DRM data; without it no builder is returned.
            if (npvrMovie.getDrm() == null) return null;

            WidevineMediaDrmCallback drmCallback = new WidevineMediaDrmCallback(npvrMovie.getDrm().getWidevineLaUrl());

            return new DashRendererBuilder(this, userAgent, url, drmCallback);

        }else if (url.contains("playlist.m3u8")){ // HLS stream

            Log.e(TAG, "getRendererBuilder stream:HLS");

            return new HlsRendererBuilder(this, userAgent, url);
        }

        Log.e(TAG, "getRenderersBuilder stream: Doesn't contains manifest.mpd or playlist.m3u8");

        return null;
    }



    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Covers the case where the player was created before the surface existed.
        if (player != null) {
            player.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        Log.e(TAG, "Surface changed: " + surfaceHolder + " " + i + " " + i2 + " " + i3);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clears the player's surface before the holder destroys it.
        if (player != null) {
            player.blockingClearSurface();
        }
    }



    // ExoPlayer listener methods

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // Only the end of playback changes the UI, bringing back the play button and poster;
            // the other states are only logged.
            Log.e(TAG, "onStateChanged");

            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    Log.d("preparePlayer", "state buffering");
                    break;
                case ExoPlayer.STATE_ENDED:
                    Log.d("preparePlayer", "state ended");
                    showPlayAndProgrammeImages();
                    break;
                case ExoPlayer.STATE_IDLE:
                    Log.d("preparePlayer", "state idle");
                    break;
                case ExoPlayer.STATE_PREPARING:
                    Log.d("preparePlayer", "state preparing");
                    break;
                case ExoPlayer.STATE_READY:
                    Log.d("preparePlayer", "state ready");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception e) {

            // Errors are reported with the current stream URL and shown as a short toast; the
            // player is neither stopped nor released here.
            Log.e(TAG, "onError: " + e);
            SpectarRestClient.reportExceptionToCrashlytics(e, e.getMessage(), playingVideoUrl);
            Toast.makeText(App.getContext(), L10N.getTarget("messages/lbl_error", "Greška") +
                    ": " + L10N.getTarget("video/lbl_playback_error"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVideoSizeChanged(int i, int i1, int i2, float v) {
            Log.e(TAG, "onVideoSizeChanged");
        }


    @Override
    public void setActiveDrawer(Drawer drawer) {
        mActiveDrawer  = drawer;
    }

    @Override
    public Drawer getActiveDrawer() {
        return mActiveDrawer;
    }

    @Override
    public void closeActiveDrawer() {
        // Requires a drawer set through setActiveDrawer; with none set, this throws a
        // NullPointerException.
        mActiveDrawer.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
