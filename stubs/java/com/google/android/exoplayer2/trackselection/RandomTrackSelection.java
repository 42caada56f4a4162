// Stand-in for ExoPlayer 2 (2.7-era API): a selection that switches between tracks at random. Not the library's code.
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }

    private RandomTrackSelection() {
    }
}
