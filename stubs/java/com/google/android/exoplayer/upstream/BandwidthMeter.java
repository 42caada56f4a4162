// Stand-in for ExoPlayer v1: estimates the bandwidth for adaptive playback. The stand-in chunk
// sources load no media, so nothing is measured and only the type is needed. Not the library's code.
package com.google.android.exoplayer.upstream;

/**
 * No methods here, unlike the library's meter, which has getBitrateEstimate.
 */
public interface BandwidthMeter {
}
