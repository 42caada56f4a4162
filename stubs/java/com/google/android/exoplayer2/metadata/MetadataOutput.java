// Stand-in for ExoPlayer 2 (2.7-era API): receiver of timed metadata found in a stream. The stand-in reads no stream, so it reports none.
// Not the library's code.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
