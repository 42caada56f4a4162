// Stand-in for ExoPlayer v1: the video renderer. It keeps the surface it is sent and, once the player
// is ready with a surface, reports the video size its source announces. No decoding. Not the library's code.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  /** Video events, delivered on the event handler. */
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
  }

  /** Message type whose payload is the Surface to render to, or null to clear it. */
  public static final int MSG_SET_SURFACE = 1;

  public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;

  private final EventListener eventListener;
  private Surface surface;
  private boolean ready;
  private boolean sizeReported;

  public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
      int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
      int maxDroppedFrameCountToNotify) {
    // Scaling mode, joining time and dropped-frame count are ignored.
    super(new SampleSource[] {source}, mediaCodecSelector, eventHandler);
    this.eventListener = eventListener;
  }

  /** For protected content: the stand-in decrypts nothing, so the DRM arguments are not used. */
  public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
      int videoScalingMode, long allowedJoiningTimeMs, DrmSessionManager drmSessionManager,
      boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
      int maxDroppedFrameCountToNotify) {
    this(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs, eventHandler, eventListener,
        maxDroppedFrameCountToNotify);
  }

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    if (messageType == MSG_SET_SURFACE) {
      surface = (Surface) message;
      maybeReportVideoSize();
    }
  }

  @Override
  protected void onReady() {
    ready = true;
    maybeReportVideoSize();
  }

  @Override
  protected void release() {
    ready = false;
    surface = null;
  }

  private void maybeReportVideoSize() {
    final Format format = sources[0].getFormat();
    if (!ready || surface == null || sizeReported || format == null || format.width <= 0 || format.height <= 0
        || eventHandler == null || eventListener == null) {
      return;
    }
    // Reported at most once per renderer, even across release, with rotation 0 and pixel ratio 1;
    // the library reports again on each output format change, with the decoder's values.
    sizeReported = true;
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
      }
    });
  }
}
