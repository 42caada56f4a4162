// Stand-in for ExoPlayer 2 (2.7-era API): what would send key requests to a licence server. Not the library's code.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
