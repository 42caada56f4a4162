// Stand-in for ExoPlayer v1: picks the MediaCodec decoder for a format. The stand-in renderers
// decode nothing, so it only names the default choice. Not the library's code.
package com.google.android.exoplayer;

/**
 * Has no decoder lookup method, unlike ExoPlayer's.
 */
public interface MediaCodecSelector {

  /** The platform's first decoder for each format. */
  MediaCodecSelector DEFAULT = new MediaCodecSelector() {
  };
}
