// Stand-in for ExoPlayer v1: shares the MPEG-TS timestamp offsets between the chunk sources of one
// playback. The stand-in sources read no segments, so only the shared object is needed.
// Not the library's code.
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
