// Stand-in for ExoPlayer v1: one rendition of a master playlist (a stream variant or an alternate
// audio) with the URL of its media playlist. Not the library's code.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;

public final class Variant {

  public final String url;
  public final Format format;

  public Variant(String url, Format format) {
    this.url = url;
    this.format = format;
  }
}
