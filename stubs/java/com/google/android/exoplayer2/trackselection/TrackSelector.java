// Stand-in for ExoPlayer 2 (2.7-era API): chooses the tracks each renderer plays. Not the library's code.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    /**
     * Called by the stand-in player once the media is ready, with the track groups each renderer
     * could play (by renderer index). Returns the selection of each renderer.
     */
    public abstract TrackSelectionArray selectTracks(TrackGroupArray[] rendererTrackGroups);
}
