// Stand-in for ExoPlayer 2 (2.7-era API): what opens DRM sessions for the renderers. The stand-in decodes
// nothing, so no session is ever opened. Not the library's code.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
