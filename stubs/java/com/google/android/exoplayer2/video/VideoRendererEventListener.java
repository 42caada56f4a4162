// Stand-in for ExoPlayer 2 (2.7-era API): receiver of video renderer events. The stand-in decodes no video, so it reports none.
// Not the library's code.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
