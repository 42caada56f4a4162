// Stand-in for ExoPlayer v1: chooses which of a track's formats to play. Not the library's code.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.List;

/**
 * The library's evaluate also takes the chunk queue and the playback position, and writes its
 * choice into an Evaluation.
 */
public interface FormatEvaluator {

  /** The format to play among formats, which is not empty. */
  Format evaluate(List<Format> formats);

  /**
   * Adapts to the bandwidth. Before anything is measured (always, in the stand-in, which loads no
   * media) it starts with the highest bitrate up to 800 kbit/s, or the lowest when all are higher.
   */
  final class AdaptiveEvaluator implements FormatEvaluator {

    private static final int MAX_INITIAL_BITRATE = 800000;

    public AdaptiveEvaluator(BandwidthMeter bandwidthMeter) {
    }

    @Override
    public Format evaluate(List<Format> formats) {
      Format best = null;
      Format lowest = formats.get(0);
      for (Format format : formats) {
        if (format.bitrate < lowest.bitrate) {
          lowest = format;
        }
        if (format.bitrate <= MAX_INITIAL_BITRATE && (best == null || format.bitrate > best.bitrate)) {
          best = format;
        }
      }
      return best != null ? best : lowest;
    }
  }
}
