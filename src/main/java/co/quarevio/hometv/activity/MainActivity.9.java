package co.quarevio.hometv.activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODListingAlternative;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.recyclers.MyRecyclerView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TouchActivity implements DrawerManagerExo,
        ClientProperties.PlayerActivity, SurfaceHolder.Callback,  VideoAdPlayer.VideoAdPlayerCallback,
        AudioCapabilitiesReceiver.Listener{

    public static boolean IS_CASTING = false;
    public static ProgrammeItem currentProgrammeItem;
    public static long timeInPast = 0;
    private Drawer mActiveDrawer;
    private boolean activityPaused = false;
    private boolean videoIsPaused = false;
    MediaInfo mediaInfo;
    private SimpleExoPlayer player;
    private boolean playerNeedsPrepare;
    private boolean isTimelineStatic;
    private Timeline.Window window;
    ProgrammeItem nextProgramme;
    public static boolean isPlayerReady = false;
    ProgressIndicator currentProgrammeProgressIndicator;
    RemoteMediaClient remoteMediaClient;
    ImageView pause;

    // Cast variables
    private CastContext mCastContext;
    private CastSession castSession;


    class DrawerManager extends Drawer.StateListener{

        private Drawer nextDrawer;

        /**
         * This returns the manager so that the next drawer can be set and the listener passed in
         * one chained call.
         */
        private DrawerManager setNextDrawer(Drawer nextDrawer) {
            this.nextDrawer = nextDrawer;
            return this;
        }

        private void closeActive(){
            if(mActiveDrawer != null) {
                mActiveDrawer.close();
            }
        }

        @Override
        public void onClosed(Drawer drawer) {
            // The next drawer opens only after the active one reports that it has closed, and it
            // is used once and then cleared.
            if(nextDrawer == null){
                return;
            }
            nextDrawer.open();
            nextDrawer = null;
        }
    }

    // Handles CAST session state Events
    private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {


        @Override
        public void onSessionStarting(CastSession session) {
            Logger.e("SESSION TEST", "MP.CAST METHOD TEST *** SESSION STARTING !!!!!!! isCasting = true");
            IS_CASTING = true;
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Logger.e("SESSION TEST", "MP.CAST METHOD TEST *** SESSION STARTED !!!!!!!");

            castSession = session;

            // The current mediaInfo is loaded on the receiver as soon as the session starts, and
            // local playback is then paused.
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

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Logger.e("MobileTVMainActivity", "onSessionResumeFailed");
            // Any remote media left loaded from before is stopped when resuming the session fails.
            if (remoteMediaClient != null) {
                remoteMediaClient.stop();
            }
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Logger.e("MobileTVMainActivity", "onSessionSuspended");
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Logger.e("SESSION TEST", "MP CAST METHOD TEST *** SESSION ENDED !!!!!!! isCasting = false");
            // The stored session is cleared only if it is the one that ended, so a different
            // active session is kept.
            if (session == castSession) {
                castSession = null;
            }
            invalidateOptionsMenu();
            // Local playback resumes after the cast flag is cleared.
            IS_CASTING = false;

            resumePlay();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            Logger.e("MobileTVMainActivity", "onSessionResuming");
        }

    }

    private class EvaluateData extends AsyncTask<Object, Object,iVODHolder> {
        Context mContext;

        public EvaluateData(Context context){
            mContext = context;
        }
        @Override
        protected iVODHolder doInBackground(Object... params) {
            // The task expects exactly two parameters, the listing JSON and the holder, and yields
            // null otherwise.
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
                        // For a video holder, the first entry of the "video" array replaces it,
                        // while the URL is carried over from the holder that was passed in.
                        holder = Services.getGson().fromJson(videoJsonArray.get(0).toString(), VODVideoItem.class);
                        ((VODVideoItem)holder).setUrl(((VODVideoItem)params[1]).getUrl());
                    } catch (JSONException e) {
                        // If reading the array entry fails, the original holder still gets the
                        // parsed VOD.
                        holder.setVOD(vod);
                        return holder;
                    }
                }
            }
            holder.setVOD(vod);
            return holder;
        }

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

            // The adapter is initialised even when no listings came back, using whatever editors'
            // pick videos App already holds.
            initEditorsPickListingAdapter(App.getSelf().getEditorsPickVideos());

            resetEditorsPickHideTimer();
        }
    }

    private long sentChannelId = 0;

    private class PlayerEventListener extends Player.DefaultEventListener {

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

                    // While the activity is paused, a READY state skips analytics and preparation
                    // and leaves isPlayerReady unchanged.
                    if(activityPaused){
                        break;
                    }

                    if(player != null && player.getPlayWhenReady()){
                        // A "Video Plays" event is sent only once per channel id, because
                        // sentChannelId is updated inside the label expression. A READY state on
                        // the same channel does not send it again.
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

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Logger.e("MobileTVMainActivity", error.toString());
            errorOccurred();
            // This marks the player for another prepare after an error, so a later start can
            // rebuild the media source.
            playerNeedsPrepare = true;
        }

        @Override
        public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray selections) {
            // This keeps the index of the last video or audio renderer, not only a video one. It
            // stays -1 when there is neither, and it is only logged.
            int indexOfVideoRenderer = -1;
            for (int i = 0; i < player.getRendererCount(); i++) {
                if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO
                        || player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    indexOfVideoRenderer = i;
                }
            }
            Logger.d("MobileTVMainActivity", "indexOfVideoRenderer: " + indexOfVideoRenderer);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            // The timeline counts as static only when its last window is not dynamic; a null or
            // empty timeline is treated as not static.
            isTimelineStatic = timeline != null
                    && timeline.getWindowCount() > 0
                    && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;

            if (!videoIsPaused) {
                long now = System.currentTimeMillis() / 1000;

                long start = currentProgrammeItem != null ? currentProgrammeItem.start : 0;
                long stop = currentProgrammeItem != null ? currentProgrammeItem.stop : 0;


                // Progress is in seconds and shifts back by timeInPast. For example, a programme
                // from 1000 to 4600 with now at 2800 and timeInPast 0 gives progress 1800 of 3600,
                // or 50 percent.
                long progress = now - start - timeInPast;
                long duration = stop - start;
                float percentage = 0;

                // A programme that has not started, or one with zero or negative length, keeps the
                // bar at 0 and avoids dividing by zero.
                if (progress > 0 && duration > 0) {
                    // This is long division before the float assignment, so the percentage is
                    // always a whole number, and it is capped at 100 once the programme overruns.
                    percentage = 100 * progress / duration;

                    if (percentage > 100)
                        percentage = 100;
                }

                currentProgrammeProgressIndicator.setPercent(percentage);

                if (nextProgramme != null) {
                    // The next-programme check needs the player to be ready and more than 10
                    // seconds to have passed since the next programme's start.
                    long sinceNextStart = now - nextProgramme.start;
                    if (nextProgramme != null
                            && (now <= nextProgramme.start || percentage >= 100)
                            && sinceNextStart > 10
                            && isPlayerReady) {
                        // pause unless the age rating check allows the next programme right away
                        if (!enterPin(3, nextProgramme.ageRating, nextProgramme.channel.getRating(), new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                resumePlay();
                                updateQuickLook(nextProgramme);
                            }

                            @Override
                            public void onFailure() {
                                releasePlayer();
                            }
                        }, true)) {
                            // Playback pauses whenever enterPin returns false, which leaves it to
                            // the popup callback to resume or release.
                            pausePlay();
                        }
                    }
                }

            }
        }

    }



}
