// Stand-in for ExoPlayer v1: a media playlist: its segments, and whether it is still growing (live,
// no #EXT-X-ENDLIST). Not the library's code.
package com.google.android.exoplayer.hls;

import java.util.Collections;
import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

  /** One #EXTINF entry. */
  public static final class Segment {
    /**
     * The library's Segment also carries discontinuity, encryption and byte-range details, which
     * this stub neither keeps nor parses.
     */
    public final String url;
    public final double durationSecs;
    /** Start of the segment from the start of the playlist. */
    public final long startTimeUs;

    public Segment(String url, double durationSecs, long startTimeUs) {
      this.url = url;
      this.durationSecs = durationSecs;
      this.startTimeUs = startTimeUs;
    }
  }

  public final int mediaSequence;
  public final int targetDurationSecs;
  public final List<Segment> segments;
  public final boolean live;
  /** The sum of the segment durations. */
  public final long durationUs;

  public HlsMediaPlaylist(String baseUri, int mediaSequence, int targetDurationSecs, boolean live, List<Segment> segments) {
    super(baseUri, TYPE_MEDIA);
    this.mediaSequence = mediaSequence;
    this.targetDurationSecs = targetDurationSecs;
    this.live = live;
    this.segments = Collections.unmodifiableList(segments);
    if (segments.isEmpty()) {
      durationUs = 0;
    } else {
      Segment last = segments.get(segments.size() - 1);
      durationUs = last.startTimeUs + (long) (last.durationSecs * 1000000);
    }
  }
}
