// Stand-in for ExoPlayer 2 (2.7-era API): the platform MediaDrm for one scheme; here it only keeps the scheme.
// Not the library's code.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm {

    private final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Any non-null scheme passes; the library throws when the device lacks it.
     */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (uuid == null) {
            throw new UnsupportedDrmException("No DRM scheme");
        }
        return new FrameworkMediaDrm(uuid);
    }
}
