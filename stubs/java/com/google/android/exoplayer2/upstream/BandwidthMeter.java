// Stand-in for ExoPlayer 2 (2.7-era API): what would estimate the network bandwidth. Not the library's code.
package com.google.android.exoplayer2.upstream;

/**
 * Declares no getBitrateEstimate(), unlike ExoPlayer's BandwidthMeter.
 */
public interface BandwidthMeter {
}
