// Stand-in for ExoPlayer v1: a source of media samples for the renderers. Not the library's code.
package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public interface SampleSource {

  /** Checks that the source has something to play; throws when it has not. */
  void prepare() throws IOException;

  /** The length of the media in microseconds, or TrackRenderer.UNKNOWN_TIME_US. */
  long getDurationUs();

  /** The format the source starts with, or null when it does not know it. */
  Format getFormat();
}
