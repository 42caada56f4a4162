// Stand-in for ExoPlayer v1: what a playlist says about one rendition. Not the library's code.
package com.google.android.exoplayer.chunk;

public class Format {

  /** Unknown width, height or bitrate. */
  public static final int NO_VALUE = -1;

  public final String id;
  public final int width;
  public final int height;
  /** Bits per second. */
  public final int bitrate;
  public final String codecs;
  public final String language;

  /**
   * The library's Format also holds a mime type and a frame rate.
   */
  public Format(String id, int width, int height, int bitrate, String codecs, String language) {
    this.id = id;
    this.width = width;
    this.height = height;
    this.bitrate = bitrate;
    this.codecs = codecs;
    this.language = language;
  }
}
