// Stand-in for ExoPlayer 2 (2.7-era API): the default bandwidth meter; nothing is loaded, so it measures
// nothing. Not the library's code.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
