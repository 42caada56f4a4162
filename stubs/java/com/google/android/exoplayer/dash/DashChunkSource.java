// Stand-in for ExoPlayer v1: the chunks of the selected tracks of a DASH manifest. It loads no
// segments; it knows the length of a static presentation and the format playback starts with.
// Not the library's code.
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.util.List;

public class DashChunkSource implements ChunkSource {

  private final MediaPresentationDescription manifest;
  private final List<Format> formats;
  private final FormatEvaluator formatEvaluator;

  /** @param formatEvaluator chooses among the selected formats; null plays the first one. */
  public DashChunkSource(MediaPresentationDescription manifest, DefaultDashTrackSelector trackSelector,
      UriDataSource dataSource, FormatEvaluator formatEvaluator) {
    // The data source is ignored, since no segment is loaded; the library's chunk source fetches
    // segments through it.
    this.manifest = manifest;
    this.formats = trackSelector.selectTracks(manifest);
    this.formatEvaluator = formatEvaluator;
  }

  @Override
  public long getDurationUs() {
    if (manifest.dynamic || manifest.durationMs < 0) {
      return TrackRenderer.UNKNOWN_TIME_US;
    }
    return manifest.durationMs * 1000;
  }

  @Override
  public Format getFormat() {
    if (formats.isEmpty()) {
      return null;
    }
    return formatEvaluator != null ? formatEvaluator.evaluate(formats) : formats.get(0);
  }
}
