// Stand-in for ExoPlayer v1: an HLS playlist, master or media. Not the library's code.
package com.google.android.exoplayer.hls;

public abstract class HlsPlaylist {

  public static final int TYPE_MASTER = 0;
  public static final int TYPE_MEDIA = 1;

  /** The URL the playlist was loaded from; relative URIs in it are resolved against it. */
  public final String baseUri;
  public final int type;

  protected HlsPlaylist(String baseUri, int type) {
    this.baseUri = baseUri;
    this.type = type;
  }
}
