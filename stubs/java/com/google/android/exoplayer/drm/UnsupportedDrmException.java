// Stand-in for ExoPlayer v1: the device cannot handle the DRM scheme. Not the library's code.
package com.google.android.exoplayer.drm;

/**
 * Has no reason code here, unlike the library's exception.
 */
public final class UnsupportedDrmException extends Exception {
}
