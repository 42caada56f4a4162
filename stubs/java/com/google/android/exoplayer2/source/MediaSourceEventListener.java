// Stand-in for ExoPlayer 2 (2.7-era API): receiver of media loading events. The stand-in loads no media, so
// it reports none. Not the library's code.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
