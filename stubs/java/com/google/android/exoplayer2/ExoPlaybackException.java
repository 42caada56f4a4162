// Stand-in for ExoPlayer 2 (2.7-era API): a playback failure reported to Player.EventListener.onPlayerError. Not the library's code.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /**
     * Public here; the library builds these only through its createFor factory methods.
     */
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
