// Stand-in for ExoPlayer 2 (2.7-era API): timed metadata found in a stream. The stand-in reads no stream, so none is made.
// Not the library's code.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
