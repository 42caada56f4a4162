// Stand-in for ExoPlayer 2 (2.7-era API): what decides how much media to buffer (the stand-in buffers nothing). Not the library's code.
package com.google.android.exoplayer2;

public interface LoadControl {
}
