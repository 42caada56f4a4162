// Stand-in for ExoPlayer v1: the default bandwidth meter (see BandwidthMeter). Not the library's code.
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
