// Stand-in for ExoPlayer v1: the media chunks a ChunkSampleSource reads. The stand-in loads none; it
// knows the length of the media and the format playback starts with. Not the library's code.
package com.google.android.exoplayer.chunk;

public interface ChunkSource {

  /** The length of the media in microseconds, or TrackRenderer.UNKNOWN_TIME_US. */
  long getDurationUs();

  /** The format playback starts with, or null when the source has no track. */
  Format getFormat();
}
