// Stand-in for ExoPlayer 2 (2.7-era API): renderer support levels that track selection compares against. Not the library's code.
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    int FORMAT_HANDLED = 4;

    int ADAPTIVE_SEAMLESS = 16;
    int ADAPTIVE_NOT_SUPPORTED = 0;
}
