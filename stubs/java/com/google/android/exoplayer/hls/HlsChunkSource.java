// Stand-in for ExoPlayer v1: the renditions of one HLS playlist a sample source plays. It loads no
// segments; it knows the selected renditions, the length of a finished media playlist and the
// format playback starts with. Not the library's code.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class HlsChunkSource {

  /** Switch variants by splicing the new one in as soon as it is loaded. */
  public static final int ADAPTIVE_MODE_SPLICE = 1;

  private final String playlistUrl;
  private final HlsPlaylist playlist;
  private final List<Variant> variants;

  /**
   * @param isMaster whether this is the main source, whose timestamps the other sources follow.
   */
  public HlsChunkSource(boolean isMaster, UriDataSource dataSource, String playlistUrl, HlsPlaylist playlist,
      DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
      PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
    // The data source, bandwidth meter, timestamp adjuster, adaptive mode and isMaster are
    // ignored; the library's source loads segments and switches variants with them.
    this.playlistUrl = playlistUrl;
    this.playlist = playlist;
    if (playlist instanceof HlsMasterPlaylist) {
      variants = trackSelector.selectTracks((HlsMasterPlaylist) playlist);
    } else {
      Format format = new Format("0", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, null);
      variants = Collections.singletonList(new Variant(playlistUrl, format));
    }
  }

  /** Throws when the playlist offers nothing to play. */
  void prepare() throws IOException {
    if (variants.isEmpty()) {
      throw new IOException("No playable rendition in " + playlistUrl);
    }
    if (playlist instanceof HlsMediaPlaylist && ((HlsMediaPlaylist) playlist).segments.isEmpty()) {
      throw new IOException("No segments in " + playlistUrl);
    }
  }

  /** The length of a finished media playlist; unknown for live and master playlists. */
  long getDurationUs() {
    if (playlist instanceof HlsMediaPlaylist && !((HlsMediaPlaylist) playlist).live) {
      return ((HlsMediaPlaylist) playlist).durationUs;
    }
    return TrackRenderer.UNKNOWN_TIME_US;
  }

  /** Playback starts with the first selected rendition, in playlist order. */
  Format getFormat() {
    return variants.isEmpty() ? null : variants.get(0).format;
  }
}
