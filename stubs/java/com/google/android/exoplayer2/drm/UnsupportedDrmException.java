// Stand-in for ExoPlayer 2 (2.7-era API): the DRM scheme cannot be used on this device. Not the library's code.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    /**
     * The library's exception takes an int reason, not a message.
     */
    public UnsupportedDrmException(String message) {
        super(message);
    }
}
