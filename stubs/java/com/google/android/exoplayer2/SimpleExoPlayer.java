// Stand-in for ExoPlayer 2 (2.7-era API): a player that decodes nothing. It keeps its state
// and tells its listeners: prepare() reports BUFFERING, then READY with a one-window timeline (finished when an HLS
// playlist has #EXT-X-ENDLIST, live otherwise), one video track and the audio tracks an HLS playlist names, all on the
// main looper; an HLS playlist that cannot be read is an error, and a live one is read again each target duration.
// The position advances with wall time while READY and playing. Not the library's code.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExoPlayer implements Player {

    /** Renderer types by index: video first, then audio. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};

    private final TrackSelector trackSelector;
    /**
     * Kept here but never used to open a DRM session.
     */
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The debug listeners, metadata outputs and surface are only stored here; nothing calls them
     * and no frame reaches the surface, whereas the library's renderers report to them and draw
     * the video.
     */
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private final CopyOnWriteArraySet<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
    private Surface surface;

    private MediaSource mediaSource;
    private AdsMediaSource adsMediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private Timeline timeline = Timeline.EMPTY;
    /** The HLS media playlist last read (null before), and the duration of a finished one (C.TIME_UNSET: live). */
    private String playlist;
    private long durationMs = C.TIME_UNSET;
    private int windowIndex;
    /** Position in ms at baseRealtimeMs; while READY and playing it advances from there. */
    private long basePositionMs;
    private long baseRealtimeMs;

    SimpleExoPlayer(TrackSelector trackSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Always two here; the library's player built with its default renderers also has text and
     * metadata renderers.
     */
    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /**
     * Takes the media and reports BUFFERING, then READY, on the main looper. A null source fails
     * on the way, with onPlayerError and STATE_IDLE. Anything still pending from an earlier
     * prepare (a live playlist's next reading too) is dropped.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        mainHandler.removeCallbacksAndMessages(null);
        detachAds();
        this.mediaSource = mediaSource;
        playlist = null;
        durationMs = C.TIME_UNSET;
        basePositionMs = resetPosition ? 0 : getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        if (resetPosition) {
            windowIndex = 0;
        }
        if (resetState) {
            timeline = Timeline.EMPTY;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setPlaybackState(STATE_BUFFERING);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaSource == null || mediaSource.getUri() == null) {
                    fail(new ExoPlaybackException("No media source to play", new NullPointerException("mediaSource")));
                    return;
                }
                String path = mediaSource.getUri().getPath();
                if (path != null && path.endsWith(".m3u8")) {
                    readPlaylist(mediaSource, mediaSource.getUri().toString(), true);
                } else {
                    // Any source other than an HLS playlist is taken as ready at once here, with a
                    // live timeline and no duration, without a byte being read; the library loads
                    // and parses it first.
                    onSourcePrepared(new ArrayList<String>(), true);
                }
            }
        });
    }

    /**
     * Reads an HLS playlist (with or without ads around it) on a thread of its own: a master playlist's alternative
     * audio renditions (#EXT-X-MEDIA:TYPE=AUDIO, one track group each), then the media playlist (the master's first
     * variant, or the playlist itself). On the main looper, unless another source was prepared or the player was
     * released meanwhile, the first reading reports READY and a later one a changed timeline; a live playlist (no
     * #EXT-X-ENDLIST) is read again after its target duration. A playlist that cannot be read (HTTP 403, 404, ...)
     * is an error: STATE_IDLE and onPlayerError.
     */
    private void readPlaylist(final MediaSource source, final String url, final boolean first) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> languages = new ArrayList<>();
                String text = null;
                String mediaUrl = url;
                IOException failure = null;
                try {
                    text = read(url);
                    Matcher rendition = Pattern.compile("#EXT-X-MEDIA:.*TYPE=AUDIO.*").matcher(text);
                    while (rendition.find()) {
                        Matcher language = Pattern.compile("LANGUAGE=\"([^\"]*)\"").matcher(rendition.group());
                        languages.add(language.find() ? language.group(1) : null);
                    }
                    // Only the first variant is ever read here; the library can switch among
                    // variants by bandwidth.
                    Matcher variant = Pattern.compile("#EXT-X-STREAM-INF:.*\n\\s*([^#\\s]\\S*)").matcher(text);
                    if (variant.find()) {
                        mediaUrl = new URL(new URL(url), variant.group(1)).toString();
                        text = read(mediaUrl);
                    }
                } catch (IOException e) {
                    failure = e;
                }
                final String media = text;
                final String next = mediaUrl;
                final IOException error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaSource != source) {
                            return;
                        }
                        if (error != null) {
                            fail(new ExoPlaybackException("Playlist not read: " + next, error));
                            return;
                        }
                        boolean live = !media.contains("#EXT-X-ENDLIST");
                        if (!media.equals(playlist)) {
                            playlist = media;
                            durationMs = live ? C.TIME_UNSET : 0;
                            Matcher segment = Pattern.compile("#EXTINF:\\s*([0-9.]+)").matcher(media);
                            while (!live && segment.find()) {
                                durationMs += Math.round(Double.parseDouble(segment.group(1)) * 1000);
                            }
                            if (!first) {
                                setTimeline(live);
                            }
                        }
                        if (first) {
                            onSourcePrepared(languages, live);
                        }
                        if (live) {
                            Matcher target = Pattern.compile("#EXT-X-TARGETDURATION:\\s*(\\d+)").matcher(media);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    readPlaylist(source, next, false);
                                }
                            }, target.find() ? Long.parseLong(target.group(1)) * 1000 : 1000);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        }
    }

    private void fail(ExoPlaybackException error) {
        setPlaybackState(STATE_IDLE);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setTimeline(boolean live) {
        timeline = Timeline.singleWindow(System.currentTimeMillis(), live);
        for (EventListener listener : listeners) {
            // The manifest is always null here; the library passes the source's parsed manifest.
            listener.onTimelineChanged(timeline, null);
        }
    }

    private void onSourcePrepared(List<String> audioLanguages, boolean live) {
        setTimeline(live);
        // Nothing is decoded, so the formats are unknown: one video track, and an audio track for
        // each audio rendition of the playlist (one when it names none).
        TrackGroupArray videoGroups = new TrackGroupArray(new TrackGroup(new Format("video", null,
                MimeTypes.VIDEO_UNKNOWN, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, null)));
        if (audioLanguages.isEmpty()) {
            audioLanguages.add(null);
        }
        TrackGroup[] audio = new TrackGroup[audioLanguages.size()];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = new TrackGroup(new Format(i == 0 ? "audio" : "audio" + i, null, MimeTypes.AUDIO_UNKNOWN,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                    audioLanguages.get(i)));
        }
        TrackGroupArray audioGroups = new TrackGroupArray(audio);
        // The library's selector takes the renderer capabilities and one TrackGroupArray and
        // returns a result the player applies; here it gets one group array per renderer.
        TrackSelectionArray selections = trackSelector.selectTracks(
                new TrackGroupArray[] {videoGroups, audioGroups});
        TrackGroup[] groups = new TrackGroup[1 + audio.length];
        groups[0] = videoGroups.get(0);
        System.arraycopy(audio, 0, groups, 1, audio.length);
        TrackGroupArray all = new TrackGroupArray(groups);
        for (EventListener listener : listeners) {
            listener.onTracksChanged(all, selections);
        }
        setPlaybackState(STATE_READY);
        if (mediaSource instanceof AdsMediaSource) {
            adsMediaSource = (AdsMediaSource) mediaSource;
            adsMediaSource.getAdsLoader().attachPlayer(this);
        }
    }

    private void setPlaybackState(int state) {
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /**
     * No check against the timeline, no state change and no event here; the library throws
     * IllegalSeekPositionException for a window outside a non-empty timeline and goes back to
     * buffering.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        basePositionMs = Math.max(positionMs, 0);
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            // Never capped at the duration, and the state never becomes ENDED here, unlike the
            // library's player.
            return basePositionMs + SystemClock.elapsedRealtime() - baseRealtimeMs;
        }
        return basePositionMs;
    }

    /** The finished playlist's duration; a live window has no known duration. */
    public long getDuration() {
        // For a live playlist and for any non-HLS source this stays C.TIME_UNSET here, while the
        // library reports a live window's current length.
        return durationMs;
    }

    public boolean isPlayingAd() {
        return adsMediaSource != null && adsMediaSource.getAdsLoader().isPlayingAd();
    }

    /** Stops playback for good: pending reports are dropped and the state goes back to IDLE. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        detachAds();
        basePositionMs = getCurrentPosition();
        playbackState = STATE_IDLE;
        mediaSource = null;
        surface = null;
    }

    private void detachAds() {
        if (adsMediaSource != null) {
            adsMediaSource.getAdsLoader().detachPlayer();
            adsMediaSource = null;
        }
    }
}
