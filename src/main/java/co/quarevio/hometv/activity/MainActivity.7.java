package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.TwoStepDrawer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class MainActivity extends TouchActivity implements DrawerManagerExo, ClientProperties.PlayerActivity,
        SurfaceHolder.Callback, VideoAdPlayer.VideoAdPlayerCallback, AudioCapabilitiesReceiver.Listener {
    public static ProgrammeItem currentProgrammeItem;
    private static ProgrammeItem catchupData;
    private static long pausedAt = 0L;
    public static long timeInPast = 0;
    public static boolean canRunAd = true;
    public static boolean IS_CASTING;
    public static boolean emptyCredits; // ako je true potrebno je punjenje liste kredita sa Rest servisa
    public Channel mChannel;
    public static boolean filledCredits; // da li je lista kredita procitana od strane RestService-a
    MediaQueueItem mediaItem;
    MediaMetadata movieMetadata;
    MediaInfo mediaInfo;
    RemoteMediaClient remoteMediaClient;
    ImageView iv30sForward; //+30s
    ImageView backToLive;
    ImageView pause;
    View progress; //progres animacija u drawer-u
    LinearLayout credits; //header list view kredita
    ProgressIndicator currentProgrammeProgress;
    TextField currentProgrammeStart;
    TextField currentProgrammeTitle;
    TextView programmeDescription;
    ImageView programmeImage;
    ImageView programmeIcon; //ikona za tip programa koji se emituje
    TextView programmeType;
    TextView programmeRating;
    TextView programmeOriginalName;
    TextView programmeEpisodeName;
    TextView programmeSeasonNumber;
    TextView programmeEpisodeNumber;
    TextView programmeParts;
    LinearLayout programmeSeriesInfoLayout;
    TextView programmeStarRating;
    TextView programmeStarRatingLabel;
    String videoUrl;
    ProgrammeItem firstProgramme = null;
    ProgrammeItem previousProgramme = null;
    ProgrammeItem nextProgramme = null;
    private ImaAdsLoader adsLoader;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private SimpleExoPlayer player;
    private Timeline.Window window;
    private boolean shouldAutoPlay;
    private boolean isEditorsPickShowed;
    private boolean videoIsPaused = false;
    private boolean errorShown = false;
    private boolean activityPaused = false;
    private long catchupStreamLastWindowStartTimeMilliseconds = 0;
    private boolean enableBackgroundAudio = false;
    private Handler handler = new Handler();
    // zatvara donji drawer
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The activity is finishing, so the drawer is left alone.
            if (isFinishing())
                return;
            mBottomDrawerComposition.closeAll();
            // Clears any other pending copies of this close request.
            handler.removeCallbacks(this);
        }
    };
    /*Drawer drawal*/
    private Drawer mLeftDrawer;
    private Drawer mRightDrawer;
    private Drawer mBottomDrawer;
    private Drawer mTopDrawer;
    private Drawer mMenuDrawer;
    private Drawer mActiveDrawer;
    private ProgrammeItem mProgramme; //trenutni program
    private LinearLayout mCredits; //lista kredita iz drawal-a
    private MenuDrawerListenerExo mMenuManager;
    private TwoStepDrawer mBottomDrawerComposition; //pocetna instanca dravera kojeg koriste discover, channels i player modul
    private CastContext mCastContext;
    private SessionManager mSessionManager;
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    private CastSession castSession;
    private CastStateListener mCastStateListener;
    /**
     * If the timer is not stopped within 25000 ms, errorOccurred is triggered.
     */
    private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000L).setAction(new Runnable() {
        @Override
        public void run() {
            errorOccurred();
        }
    });
    private boolean stopped = false; //da li je aktivnost poslata u stop

    private void showForwardButton() {
        if (iv30sForward == null)
            return;
        iv30sForward.setVisibility(View.VISIBLE);
    }

    private void hideForwardButton() {
        // During catchup the forward button stays visible, because skipping ahead inside a
        // recorded programme is allowed.
        if (iv30sForward == null || isCatchup())
            return;
        iv30sForward.setVisibility(View.GONE);
    }

    /**
     * Makes the given programme current and refreshes every quick-look field. Optional fields are
     * hidden when they are empty.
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
            // Release year is appended only when it is non-zero. Otherwise the text ends with ",
            // ".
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
        // Credits start out marked unread. If the programme has no credits loaded, LoadCredits
        // fetches them in the background and progress is shown meanwhile.
        emptyCredits = true;
        filledCredits = false;
        if (mProgramme.emptyCredits) {
            showProgress();
            new LoadCredits().execute(currentProgrammeItem, null, this);
        } else {
            // Credits are already present, so the list is filled right away without a fetch.
            emptyCredits = false;
            fillCredits();
        }

        videoUrl = getStreamUrl();


        movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, getChannelName());
        if (currentProgrammeItem.title != null && !currentProgrammeItem.title.isEmpty())
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, currentProgrammeItem.title);
        else movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");

        // The cast item is always sent as a live stream with unknown content type, whatever the
        // programme is.
        mediaInfo = new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(MimeTypes.VIDEO_UNKNOWN)
                .setMetadata(movieMetadata)
                .build();
        mediaItem = new MediaQueueItem.Builder(mediaInfo).build();
        // When casting, the new item is queued and played on the receiver, and the pause icon
        // shows the remote state.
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

    private void updateCatchupData(ProgrammeItem programmeItem, boolean shouldAutoPlay) {
        catchupData = programmeItem;
        // Catchup controls are shown only when playback is forced, or the programme is in the past
        // on a catchup-enabled channel. catchupData is stored either way.
        if (!shouldAutoPlay && (programmeItem.isPlayingNow() || !mChannel.isCatchupEnabled()))
            return;

        backToLive.setVisibility(View.VISIBLE);

        showForwardButton();
    }

    private Channel getChannelByEpgId(long epgChannelId) {
        if (EPGData.channelMap == null)
            return null;
        // Linear scan over a copy of the channels. Returns null when the map is not loaded or no
        // channel has that EPG id.
        Channel[] channels = EPGData.channelMap.toArray();
        for (int i = 0; i < channels.length; i++) {
            if (channels[i].epgChannelId == epgChannelId) {
                return channels[i];
            }
        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.e("MobileTVMainActivity", "onNewIntent intent:" + intent);
        resolveImplicitIntentData(intent);
        // The player is started only when the intent carried resolvable data. Other intents are
        // ignored.
        if (isIntentDataResolved()) {
            startPlayerFromIntentData();
        }
    }

    @Override
    public void onResume() {
        activityPaused = false;
        // Immersive sticky mode needs API 19. Older devices only dim the system bars.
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
        boolean allowData = true;
        // Data use is allowed unless the "data3g" setting is off and the connection is mobile
        // data. The setting defaults to allowed.
        if (a.getStorage().readBoolean("data3g", true) || !Network.getConnectionStatus(this).equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION))
            allowData = true;
        else allowData = false;


        // Without the channel map there is nothing to play yet, so the player is not prepared.
        if (EPGData.channelMap == null) {
            return;
        }

        // A player kept alive for background audio is reused; only a released one is rebuilt.
        if (player == null) {
            preparePlayer(allowData);
        }


    }

    @Override
    public void onPause() {
        activityPaused = true;
        canRunAd = false;

        // enableBackgroundAudio is only updated when the current channel is found in the map;
        // otherwise it keeps its earlier value.
        if (getChannelId() != 0 && EPGData.channelMap != null && EPGData.channelMap.get(getChannelId()) != null) {
            Channel channel = EPGData.channelMap.get(getChannelId());

            if (channel != null)
                enableBackgroundAudio = channel.isRadio();
        }
        // Radio channels keep the player alive so audio goes on in the background; other channels
        // release it here and rebuild it in onResume.
        if (!enableBackgroundAudio) {
            if (isCatchup()) {
                // The catchup window start is saved before the player is released, because window
                // belongs to the player that is about to go away.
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

    @Override
    public void onDestroy() {

        // The audio receiver is unregistered and the player is released before the drawers are
        // torn down.
        audioCapabilitiesReceiver.unregister();
        releasePlayer();

        mBottomDrawerComposition.clearData();
        mBottomDrawerComposition = null;
        // Listeners are removed before the drawer references are dropped, so drawers do not call
        // back into a destroyed activity.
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
        // Stops a pending drawer close from running after destroy.
        if (handler != null)
            handler.removeCallbacks(runnable);

        resetCatchupData();
        if (adsLoader != null) {
            adsLoader.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drawers are closed on stop so the activity comes back with no drawer open.
        mLeftDrawer.close();
        mRightDrawer.close();
        mMenuDrawer.close();
        mBottomDrawerComposition.closeAll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the editor's pick is showing, any touch restarts its hide timer and the event goes
        // through the normal dispatch.
        if (isEditorsPickShowed()) {
            resetEditorsPickHideTimer();
            return super.dispatchTouchEvent(ev);
        }
        // With no drawer open and no ad playing, touches go straight to the activity's own handler
        // and skip the child views.
        if (mActiveDrawer == null && !isPlayingAd())
            return onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    void reOpenVideo() {
        openVideo();
    }

    public void restartVideo() {
        // Playback resumes only if the activity is visible and a player exists.
        if (!isVisible())
            return;
        if (player == null)
            return;
        player.setPlayWhenReady(true);
    }

    void openVideo() {
        stopped = false;
        // Any old player is released first so that two players never hold the surface or decoder.
        if (player != null) {
            player.release();
            player = null;
        }

        App a = (App) getApplication();
        boolean allowData = true;
        if (a.getStorage().readBoolean("data3g", true) || !Network.getConnectionStatus(this).equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION))
            allowData = true;
        else allowData = false;
        // Dropping the ads loader lets the next player set up its ads again.
        adsLoader = null;
        if (player == null) {
            preparePlayer(allowData);
        }

    }

    private void doPreparation() {
        // Once the activity is soft-finished or an error is shown, late preparation callbacks must
        // not touch the UI.
        if (stopped || errorShown)
            return;
        if (pause != null) {
            // When casting, the pause icon follows the remote player's state and not the local
            // flag.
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
        // Preparation finished, so the 25 s no-progress timer that would report an error is
        // stopped.
        sIdleTimer.stop();
        if (!isEnabledAd()) openChannelInfo();
    }

    private void showChannelInfo() {
        mBottomDrawerComposition.openDrawer();
    }

    public void finishSoft() {
        // Marked as stopped before going home so doPreparation ignores any later callbacks.
        stopped = true;
        if (findViewById(R.id.menu_home_btn) != null)
            findViewById(R.id.menu_home_btn).performClick();
    }

    //PLAYER

    private void preparePlayer(final boolean continuePlay) {
        // With parental control on, playback waits for a PIN check based on the programme rating,
        // the channel rating and the adult flag. A missing channel means nothing is started.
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
                            // A correct PIN on an adult channel unlocks adult content for the
                            // whole app, not only for this channel.
                            if (mChannel.isAdultChannel())
                                App.adultContentLocked = false;
                            shouldAutoPlay = continuePlay;
                            initializePlayer();
                        }

                        @Override
                        public void onFailure() {
                            // On a failed PIN the player is never initialised and autoplay stays
                            // off.
                            shouldAutoPlay = false;
                            hideOverlay();
                        }
                    });
        } else {
            shouldAutoPlay = continuePlay;
            initializePlayer();
        }
    }

    private void resumePlay() {
        videoIsPaused = false;
        // Zero means no pause time was recorded, so the current player just resumes instead of
        // restarting the stream at an offset.
        if (pausedAt == 0) {
            player.setPlayWhenReady(true);
            return;
        }
        pause.setImageResource(R.drawable.channel_pause);
        // pausedAt and now are both in whole seconds, so the gap adds seconds to timeInPast. For
        // example, pausing at 1000 and resuming at 1030 adds 30, and the stream restarts 30 s
        // further behind live.
        long now = System.currentTimeMillis() / 1000;
        timeInPast += now - pausedAt;
        startStreamByChannelId(getChannelId(), timeInPast);
    }

    public void pausePlay() {
        if (player != null) player.setPlayWhenReady(false);
        hideOverlay();
        videoIsPaused = true;
        // A paused live stream is now behind live, so the back-to-live control is shown at once.
        backToLive.setVisibility(View.VISIBLE);
        // Stored in seconds since the epoch; resumePlay uses it to work out how far behind live to
        // restart.
        pausedAt = System.currentTimeMillis() / 1000;
        pause.setImageResource(R.drawable.channel_play);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null)
            player.setVideoSurface(holder.getSurface());
    }
}
