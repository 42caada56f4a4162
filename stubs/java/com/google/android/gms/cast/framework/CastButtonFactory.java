// Stand-in for Google Cast framework (CastButtonFactory): points the real androidx MediaRouteButton at cast devices
// (none are ever found here). Not the library's code.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {
    /** Media route control category of cast devices. */
    static final String CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // Builds its own selector instead of taking CastContext's merged one, as Cast does.
        if (button != null) {
            button.setRouteSelector(new MediaRouteSelector.Builder().addControlCategory(CAST_CATEGORY).build());
        }
    }
}
