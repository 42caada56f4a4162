// Stand-in for ExoPlayer 2 (2.7-era API): receiver of audio renderer events. The stand-in decodes no audio, so it reports none.
// Not the library's code.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
