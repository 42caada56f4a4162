// Stand-in for ExoPlayer v1: a renderer for a slot that has nothing to render. Not the library's code.
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {

  @Override
  protected void prepare() {
  }

  @Override
  protected long getDurationUs() {
    return UNKNOWN_TIME_US;
  }
}
