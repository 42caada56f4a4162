/*
 * Turns ExoPlayer callbacks into debug log lines tagged "EventLogger", each stamped with the
 * seconds since this logger was built. One instance serves the player, renderers, sources, ads and
 * DRM as listener, but only player state, errors, timeline, tracks and metadata produce output
 * here. Track logging asks the DefaultTrackSelector passed in for its current mapping, so that
 * selector has to be the one the watched player uses.
 */
package co.quarevio.hometv.player.exo;

import android.os.SystemClock;

import co.quarevio.hometv.debbuging.Logger;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.Locale;

/**
 * Logs the player's events: state changes, errors, timeline and the tracks of each renderer as
 * the track selector mapped them. It is also handed to the player, the media sources, the ads
 * source and the DRM session manager as their event listener.
 */
public class EventLogger implements Player.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataOutput, MediaSourceEventListener,
        AdsMediaSource.EventListener, DefaultDrmSessionManager.EventListener {

    private static final String TAG = "EventLogger";

    private final DefaultTrackSelector trackSelector;
    /**
     * Elapsed-realtime reference taken at construction; this clock keeps counting during deep
     * sleep and ignores wall-clock changes, so session times only grow.
     */
    private final long startTimeMs;

    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        this.startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Logged as e.g. "state [3.25, true, R]": session seconds, play-when-ready, then a
        // one-letter state.
        Logger.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The exception is passed on so its stack trace is logged at error level.
        Logger.e(TAG, "playerFailed [" + getSessionTimeString() + "]", error);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // A null timeline logs nothing.
        if (timeline == null) {
            return;
        }
        int windowCount = timeline.getWindowCount();
        Logger.d(TAG, "timelineChanged [windowCount=" + windowCount + "]");
        // One Window object is reused for every index; getWindow overwrites its fields, so there
        // is no allocation per window.
        Timeline.Window window = new Timeline.Window();
        for (int i = 0; i < windowCount; i++) {
            timeline.getWindow(i, window);
            Logger.d(TAG, "  window [start " + window.windowStartTimeMs + " ms, seekable " + window.isSeekable + ", dynamic " + window.isDynamic + "]");
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The mapping comes from the selector, not from the arguments; before any mapping it is
        // null, and an empty list is logged.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Logger.d(TAG, "Tracks []");
            return;
        }
        Logger.d(TAG, "Tracks [");
        // Renderer indexes run up to the selection array's length, and renderers with no track
        // groups are skipped, so only renderers that have tracks are listed.
        for (int rendererIndex = 0; rendererIndex < trackSelections.length; rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (rendererTrackGroups == null || rendererTrackGroups.length == 0) {
                continue;
            }
            Logger.d(TAG, "  Renderer:" + rendererIndex + " [");
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                Logger.d(TAG, "    Group:" + groupIndex + ", adaptive_support="
                        + mappedTrackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false) + " [");
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    // Each track line joins the format summary with the renderer's support value
                    // for that exact track.
                    Logger.d(TAG, "      Track:" + trackIndex + ", " + getFormatString(trackGroup.getFormat(trackIndex))
                            + ", supported=" + mappedTrackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex));
                }
                Logger.d(TAG, "    ]");
            }
            Logger.d(TAG, "  ]");
        }
        Logger.d(TAG, "]");
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Logger.d(TAG, "metadata [" + getSessionTimeString() + ", " + metadata + "]");
    }

    private String getSessionTimeString() {
        long ms = SystemClock.elapsedRealtime() - startTimeMs;
        // Milliseconds to seconds with two decimals, e.g. 1234 ms gives "1.23"; Locale.US keeps a
        // dot as the separator whatever the device locale.
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }

    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    private static String getFormatString(Format format) {
        if (format == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(format.id).append(", mimeType=").append(format.sampleMimeType);
        // Format.NO_VALUE marks an unknown field and such fields are left out; the resolution is
        // printed only when both width and height are known.
        if (format.bitrate != Format.NO_VALUE) {
            builder.append(", bitrate=").append(format.bitrate);
        }
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            builder.append(", res=").append(format.width).append("x").append(format.height);
        }
        if (format.channelCount != Format.NO_VALUE) {
            builder.append(", channels=").append(format.channelCount);
        }
        if (format.sampleRate != Format.NO_VALUE) {
            builder.append(", sample_rate=").append(format.sampleRate);
        }
        if (format.language != null) {
            builder.append(", language=").append(format.language);
        }
        return builder.toString();
    }
}
