/*
 * Turns one DASH manifest URL into a video and an audio renderer for ExoPlayerImpl. buildRenderers
 * starts an AsyncRendererBuilder, which loads the manifest once on the player's main looper. On
 * success it opens a Widevine DRM session, wires video and audio chunk sources to a shared load
 * control and bandwidth meter, and hands the renderers to player.onRenderers; any failure goes to
 * player.onRenderersError instead. cancel only marks the current build as canceled, so a manifest
 * result that arrives later is dropped rather than reaching the player.
 */
package co.quarevio.hometv.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * Builds ExoPlayer renderers for a Widevine protected DASH stream. The manifest is loaded
 * asynchronously, then video and audio are read through a DRM session that gets its keys through
 * the given callback.
 */
public class DashRendererBuilder implements ExoPlayerImpl.RendererBuilder {

    /**
     * Buffers are allocated in 64 KiB (65,536-byte) segments, and the segment counts below size
     * each track's buffer: video 200 × 65,536 = 13,107,200 bytes, audio 54 × 65,536 = 3,538,944
     * bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int VIDEO_BUFFER_SEGMENTS = 200;
    private static final int AUDIO_BUFFER_SEGMENTS = 54;

    private final Context context;
    private final String userAgent;
    private final String url;
    private final MediaDrmCallback drmCallback;

    /**
     * The build started most recently, kept only so cancel can reach it; each buildRenderers call
     * replaces it, and ExoPlayerImpl.prepare calls cancel before building again.
     */
    private AsyncRendererBuilder currentAsyncBuilder;

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(ExoPlayerImpl player) {
        currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, url, drmCallback, player);
        currentAsyncBuilder.init();
    }

    @Override
    public void cancel() {
        // Does nothing before any build or after an earlier cancel.
        if (currentAsyncBuilder != null) {
            currentAsyncBuilder.cancel();
            currentAsyncBuilder = null;
        }
    }

    private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<MediaPresentationDescription> {

        private final Context context;
        private final String userAgent;
        private final MediaDrmCallback drmCallback;
        private final ExoPlayerImpl player;
        private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;

        /**
         * Set by cancel; the manifest fetch itself keeps running, and this flag makes both
         * callbacks throw its result away.
         */
        private boolean canceled;

        AsyncRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback, ExoPlayerImpl player) {
            this.context = context;
            this.userAgent = userAgent;
            this.drmCallback = drmCallback;
            this.player = player;
            manifestFetcher = new ManifestFetcher<MediaPresentationDescription>(url,
                    new DefaultUriDataSource(context, userAgent), new MediaPresentationDescriptionParser());
        }

        void init() {
            // Loading against the main looper makes onSingleManifest and onSingleManifestError run
            // on the main thread, the thread that also handles the player's events.
            manifestFetcher.singleLoad(player.getMainHandler().getLooper(), this);
        }

        void cancel() {
            canceled = true;
        }

        @Override
        public void onSingleManifestError(IOException e) {
            if (canceled) {
                return;
            }
            player.onRenderersError(e);
        }

        @Override
        public void onSingleManifest(MediaPresentationDescription manifest) {
            if (canceled) {
                return;
            }

            Handler mainHandler = player.getMainHandler();
            StreamingDrmSessionManager drmSessionManager;
            try {
                // The null passes no extra key request parameters, and the main handler and player
                // receive the DRM session's events. If the device cannot do Widevine, the error is
                // reported and no renderers are built.
                drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(
                        mainHandler.getLooper(), drmCallback, null, mainHandler, player);
            } catch (UnsupportedDrmException e) {
                player.onRenderersError(e);
                return;
            }

            // One load control and allocator serve both sample sources, so video and audio
            // buffering draw from the same segment pool. The bandwidth meter is shared as well and
            // is passed on to the player at the end.
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            // Video adapts to the bandwidth; audio plays its default track.
            DashChunkSource videoChunkSource = new DashChunkSource(manifest,
                    DefaultDashTrackSelector.newVideoInstance(context, true, false),
                    new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                    new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter));
            // The video source may buffer up to 13,107,200 bytes, and its load events reach the
            // player tagged with TYPE_VIDEO, its renderer slot.
            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
                    VIDEO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player, ExoPlayerImpl.TYPE_VIDEO);
            // Going by the ExoPlayer v1 constructor, 5000 is the allowed joining time in ms, true
            // lets clear samples play before keys arrive, and 50 is the dropped-frame count that
            // triggers a report to the player.
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource,
                    MediaCodecSelector.DEFAULT, MediaCodecVideoTrackRenderer.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
                    drmSessionManager, true, mainHandler, player, 50);

            DashChunkSource audioChunkSource = new DashChunkSource(manifest,
                    DefaultDashTrackSelector.newAudioInstance(),
                    new DefaultUriDataSource(context, bandwidthMeter, userAgent), null);
            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
                    AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player, ExoPlayerImpl.TYPE_AUDIO);
            // Audio is decrypted through the same DRM session as video and plays on the music
            // stream, and AudioCapabilities tells the renderer which encodings the output
            // supports.
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource,
                    MediaCodecSelector.DEFAULT, drmSessionManager, true, mainHandler, player,
                    AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

            // The array has RENDERER_COUNT slots and the text slot stays null;
            // ExoPlayerImpl.onRenderers fills it with a dummy renderer.
            TrackRenderer[] renderers = new TrackRenderer[ExoPlayerImpl.RENDERER_COUNT];
            renderers[ExoPlayerImpl.TYPE_VIDEO] = videoRenderer;
            renderers[ExoPlayerImpl.TYPE_AUDIO] = audioRenderer;
            player.onRenderers(renderers, bandwidthMeter);
        }
    }
}
