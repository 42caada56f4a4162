// Stand-in for Fresco (drawee.backends.pipeline.Fresco): nothing to start; the app draws no Fresco views. Not the
// library's code.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private Fresco() {
    }

    /**
     * Sets up nothing; Fresco builds its image pipeline here.
     */
    public static void initialize(Context context) {
    }
}
