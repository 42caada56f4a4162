// Stand-in for ExoPlayer 2 (2.7-era API): argument checks. Not the library's code.
package com.google.android.exoplayer2.util;

public final class Assertions {

    private Assertions() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
