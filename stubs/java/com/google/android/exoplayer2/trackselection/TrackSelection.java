// Stand-in for ExoPlayer 2 (2.7-era API): a selection of tracks from one group, and the factories that
// would make them. Not the library's code.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
