// Stand-in for ExoPlayer v1: opens DRM sessions for protected tracks. The stand-in renderers decode
// nothing, so only the type is needed. Not the library's code.
package com.google.android.exoplayer.drm;

/**
 * Empty here; the library's interface opens, closes and reports the state of DRM sessions.
 */
public interface DrmSessionManager {
}
