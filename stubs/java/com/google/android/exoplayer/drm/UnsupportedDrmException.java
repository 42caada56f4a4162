// Stand-in for ExoPlayer v1: the device cannot handle the DRM scheme. Not the library's code.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

  public static final int REASON_UNSUPPORTED_SCHEME = 1;
  public static final int REASON_INSTANTIATION_ERROR = 2;

  public final int reason;

  public UnsupportedDrmException(int reason) {
    this.reason = reason;
  }
}
