// Stand-in for ExoPlayer v1: a renderer over MediaCodec. It prepares its sample sources and reports
// their length; it decodes nothing. Not the library's code.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import java.io.IOException;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  /** Errors of the decoder, delivered on the event handler. */
  public interface EventListener {
    void onDecoderInitializationError(DecoderInitializationException e);
    void onCryptoError(MediaCodec.CryptoException e);
  }

  /** A decoder could not be created for the track. */
  public static class DecoderInitializationException extends Exception {
  }

  protected final SampleSource[] sources;
  protected final Handler eventHandler;

  /**
   * The selector is dropped: no codec is ever chosen or opened.
   */
  protected MediaCodecTrackRenderer(SampleSource[] sources, MediaCodecSelector mediaCodecSelector, Handler eventHandler) {
    this.sources = sources;
    this.eventHandler = eventHandler;
  }

  @Override
  protected void prepare() throws IOException {
    for (SampleSource source : sources) {
      source.prepare();
    }
  }

  @Override
  protected long getDurationUs() {
    long durationUs = UNKNOWN_TIME_US;
    for (SampleSource source : sources) {
      durationUs = Math.max(durationUs, source.getDurationUs());
    }
    return durationUs;
  }
}
