// Stand-in for Fresco (drawee.backends.pipeline.Fresco): only marks the image pipeline as started; the app draws no
// Fresco views. Not the library's code.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private static volatile boolean initialized;

    private Fresco() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean hasBeenInitialized() {
        return initialized;
    }
}
