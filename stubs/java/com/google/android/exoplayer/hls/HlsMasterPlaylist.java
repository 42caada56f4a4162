// Stand-in for ExoPlayer v1: a master playlist: the stream variants (#EXT-X-STREAM-INF) and the
// alternate audio renditions (#EXT-X-MEDIA TYPE=AUDIO with a URI). Not the library's code.
package com.google.android.exoplayer.hls;

import java.util.Collections;
import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

  public final List<Variant> variants;
  /**
   * The library's master playlist also lists subtitle renditions.
   */
  public final List<Variant> audios;

  public HlsMasterPlaylist(String baseUri, List<Variant> variants, List<Variant> audios) {
    super(baseUri, TYPE_MASTER);
    this.variants = Collections.unmodifiableList(variants);
    this.audios = Collections.unmodifiableList(audios);
  }
}
