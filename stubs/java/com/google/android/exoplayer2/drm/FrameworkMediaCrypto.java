// Stand-in for ExoPlayer 2 (2.7-era API): the crypto object of the platform's MediaDrm. Not the library's code.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
