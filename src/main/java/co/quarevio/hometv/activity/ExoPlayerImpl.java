/*
 * Wraps one ExoPlayer v1 instance that has three renderer slots, and adds renderer building on top
 * of it. prepare cancels any earlier build, reports PREPARING and asks the RendererBuilder for
 * renderers. The builder calls back either onRenderers, which fills empty slots, sends the stored
 * surface and prepares the player, or onRenderersError. Player and renderer events arrive through
 * the implemented listener interfaces and go on to the registered Listeners. State changes are
 * reported only when the pair of playWhenReady and state differs from the last one reported.
 * Surface, background flag and video renderer are kept together so the surface can be sent again
 * whenever any of them changes.
 */
package co.quarevio.hometv.activity;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's ExoPlayer (v1) player: a RendererBuilder makes the renderers for a stream, the player
 * plays them on a Surface, and listeners hear its state, errors and video size. Renderer slots:
 * TYPE_VIDEO, TYPE_AUDIO and TYPE_TEXT (may stay null).
 *
 * A backgrounded player goes on playing without its surface, so only the sound is kept.
 */
public class ExoPlayerImpl implements ExoPlayer.Listener, HlsSampleSource.EventListener,
        ChunkSampleSource.EventListener, MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, StreamingDrmSessionManager.EventListener {

    /**
     * Makes the renderers of a stream, then hands them to onRenderers, or the failure to
     * onRenderersError. The work may run asynchronously; cancel drops a build in progress.
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerImpl player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Errors inside the renderers and sources, reported on top of the Listener's onError where
     * they stop playback.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onLoadError(int sourceId, IOException e);

        void onDrmSessionManagerError(Exception e);
    }

    public static final int RENDERER_COUNT = 3;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    /**
     * BUILDING lasts from prepare until onRenderers or an error; while it holds, getPlaybackState
     * reports PREPARING instead of the player's own state.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    /**
     * These are passed to the factory as the ms of media that must be buffered before playback
     * starts (1000) and before it resumes after running dry (5000).
     */
    private static final int MIN_BUFFER_MS = 1000;
    private static final int MIN_REBUFFER_MS = 5000;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final Handler mainHandler;
    /**
     * The copy-on-write list lets the loops below iterate while a listener is added, without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    /**
     * These hold the last pair sent to listeners, which maybeReportPlayerState compares against to
     * suppress repeats.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady = false;

    private Surface surface;
    /**
     * This stays null until onRenderers runs. pushSurface skips while it is null, so a surface set
     * earlier is only stored and gets delivered once the renderers exist.
     */
    private TrackRenderer videoRenderer;
    private boolean backgrounded = false;

    private InternalErrorListener internalErrorListener;

    public ExoPlayerImpl(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, MIN_BUFFER_MS, MIN_REBUFFER_MS);
        player.addListener(this);
        // Builders use this handler's looper to get their callbacks, such as the DASH manifest and
        // DRM events, on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Takes the surface away and returns only once the video renderer has let go of it.
     */
    public void blockingClearSurface() {
        // Unlike setSurface, this waits on the playback thread, so the caller can destroy the old
        // surface right after it returns. Before any renderers exist it only clears the field.
        surface = null;
        pushSurface(true);
    }

    /**
     * Builds the renderers anew and prepares the player with them once they are made.
     */
    public void prepare() {
        // Canceling first keeps a build that is still running from delivering renderers later.
        // Clearing videoRenderer stops surface pushes until the new renderer arrives.
        rendererBuilder.cancel();
        videoRenderer = null;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // The state is now BUILDING, so this reports PREPARING if the listeners had not seen it
        // yet.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder with the renderers by slot and the bandwidth meter their
     * sources share.
     */
    public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // The array must hold at least RENDERER_COUNT entries; the DASH builder leaves TYPE_TEXT
        // null, which ends up as a dummy renderer here.
        for (int i = 0; i < RENDERER_COUNT; i++) {
            if (renderers[i] == null) {
                // Fill empty slots so the player never receives a null renderer.
                renderers[i] = new DummyTrackRenderer();
            }
        }
        videoRenderer = renderers[TYPE_VIDEO];
        // The surface is queued for the new video renderer before prepare, and a background flag
        // that is set is respected here as well.
        pushSurface(false);
        player.prepare(renderers);
        // Once BUILT, getPlaybackState passes the player's own state through.
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Called by the RendererBuilder when the renderers cannot be made.
     */
    public void onRenderersError(Exception e) {
        // Both listener kinds hear the failure. Going back to IDLE then lets the report switch
        // from PREPARING to the player's state.
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Length in ms, or ExoPlayer.UNKNOWN_TIME (live, or not yet known).
     */
    public long getDuration() {
        return player.getDuration();
    }

    public void setBackgrounded(boolean backgrounded) {
        // Setting the same value twice sends no message to the renderer.
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        pushSurface(false);
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void release() {
        // Canceling before release keeps an asynchronous build from handing renderers to a player
        // that has already been released.
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        videoRenderer = null;
        player.release();
    }

    /**
     * PREPARING while the renderers are being built, the player's state otherwise.
     */
    public int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        return player.getPlaybackState();
    }

    /**
     * Example: with playWhenReady true, going from PREPARING to BUFFERING sends one
     * onStateChanged. A second call that sees the same pair sends nothing.
     */
    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    /**
     * Sends the surface to the video renderer; while backgrounded it gets none.
     */
    private void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        // When backgrounded the renderer gets null, but the surface field is kept, so
        // setBackgrounded(false) hands the same surface back.
        Surface target = backgrounded ? null : surface;
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        }
    }

    // ExoPlayer.Listener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The arguments are ignored and the state is read again, so that the PREPARING override
        // during building still applies.
        maybeReportPlayerState();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // Going back to IDLE makes getPlaybackState read the player's state again, in case the
        // error came during building.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    // Renderer and source events

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /**
     * These renderer and source errors go only to the internal error listener, and are dropped
     * when none is set; Listener.onError learns of fatal ones through onPlayerError.
     */
    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onDecoderInitializationError(e);
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onCryptoError(e);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onAudioTrackWriteError(e);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(sourceId, e);
        }
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onDrmSessionManagerError(e);
        }
    }

    @Override
    public void onDrmKeysLoaded() {
        // The keys arriving changes nothing here; playback continues on its own.
    }
}
