// Stand-in for ExoPlayer v1: a parsed DASH manifest: static or dynamic, its length, and the adaptation
// sets of its first period with their representations. Not the library's code.
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;

import java.util.Collections;
import java.util.List;

public class MediaPresentationDescription {

  public static final class AdaptationSet {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final int type;
    /**
     * Representations are bare Formats here; the library's Representation wraps a Format with its
     * segment information.
     */
    public final List<Format> representations;

    public AdaptationSet(int type, List<Format> representations) {
      this.type = type;
      this.representations = Collections.unmodifiableList(representations);
    }
  }

  /** type="dynamic": a live presentation. */
  public final boolean dynamic;
  /** mediaPresentationDuration, or -1 when absent. */
  public final long durationMs;
  public final List<AdaptationSet> adaptationSets;

  public MediaPresentationDescription(boolean dynamic, long durationMs, List<AdaptationSet> adaptationSets) {
    this.dynamic = dynamic;
    this.durationMs = durationMs;
    this.adaptationSets = Collections.unmodifiableList(adaptationSets);
  }
}
