// Stand-in for ExoPlayer 2 (2.7-era API): a selection that holds one track. Not the library's code.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private FixedTrackSelection() {
    }
}
