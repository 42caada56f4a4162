// Stand-in for ExoPlayer 2 (2.7-era API): the track groups of one renderer or of a whole source. Not the library's code.
package com.google.android.exoplayer2.source;

/**
 * Has no equals or hashCode, so it matches by identity; the library's compares by content.
 */
public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
