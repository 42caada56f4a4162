// Stand-in for ExoPlayer 2 (2.7-era API): the default buffering policy, taken by ExoPlayerFactory. Not the library's code.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
