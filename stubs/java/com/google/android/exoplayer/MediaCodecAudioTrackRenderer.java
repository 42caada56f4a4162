// Stand-in for ExoPlayer v1: the audio renderer, reading from one or more sample sources. It decodes
// and plays nothing. Not the library's code.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  /** Audio output errors, delivered on the event handler. */
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    void onAudioTrackInitializationError(AudioTrack.InitializationException e);
    void onAudioTrackWriteError(AudioTrack.WriteException e);
  }

  public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
      DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
      EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {
    this(new SampleSource[] {source}, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys,
        eventHandler, eventListener, audioCapabilities, streamType);
  }

  public MediaCodecAudioTrackRenderer(SampleSource[] sources, MediaCodecSelector mediaCodecSelector,
      DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
      EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {
    // Only the sources and handler are kept; DRM, listener, capabilities and stream type go
    // unused, so no audio error is ever reported.
    super(sources, mediaCodecSelector, eventHandler);
  }
}
