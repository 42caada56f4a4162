// Stand-in for ExoPlayer 2 (2.7-era API): a selection that adapts between the tracks of a group as bandwidth allows; its factory keeps the
// bandwidth meter. Not the library's code.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        /**
         * Only kept; this factory makes no selections, unlike the library's.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }

    private AdaptiveTrackSelection() {
    }
}
