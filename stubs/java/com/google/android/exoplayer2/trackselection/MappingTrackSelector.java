// Stand-in for ExoPlayer 2 (2.7-era API): a track selector that maps the media's track groups to the
// renderers and keeps that map for the app to read. Not the library's code.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    /** The track groups of each renderer, and how well the renderer handles them. */
    public static final class MappedTrackInfo {

        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /** A group of more than one track can be switched within seamlessly; nothing is decoded. */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            // includeCapabilitiesExceededTracks is ignored, and so is what the renderer supports;
            // the library weighs both.
            return rendererTrackGroups[rendererIndex].get(groupIndex).length > 1
                    ? RendererCapabilities.ADAPTIVE_SEAMLESS : RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
        }

        /** Every track the stand-in is given counts as handled. */
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.FORMAT_HANDLED;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    /** The map of the media now prepared, or null before any media is ready. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelectionArray selectTracks(TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups.clone());
        return new TrackSelectionArray(new TrackSelection[rendererTrackGroups.length]);
    }
}
