// Stand-in for ExoPlayer 2 (2.7-era API): only the control dispatcher the app keeps; the stand-in player
// view shows no controls. Not the library's code.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    /** What carries out the control view's play/pause and seek requests. */
    public interface ControlDispatcher {
    }

    /** The dispatcher that hands requests straight to the player. */
    public static final ControlDispatcher DEFAULT_CONTROL_DISPATCHER = new ControlDispatcher() {
    };

    private PlaybackControlView() {
    }
}
