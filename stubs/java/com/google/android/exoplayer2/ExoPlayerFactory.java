// Stand-in for ExoPlayer 2 (2.7-era API): builds the stand-in player. Not the library's code.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        // The load control is dropped here; the library's player buffers as it decides.
        return new SimpleExoPlayer(trackSelector, drmSessionManager);
    }
}
