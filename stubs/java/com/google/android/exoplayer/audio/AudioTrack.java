// Stand-in for ExoPlayer v1: the audio output's errors, as the renderers report them. Not the library's code.
package com.google.android.exoplayer.audio;

public final class AudioTrack {

  /** The platform AudioTrack could not be created; audioTrackState is its state after creation. */
  public static final class InitializationException extends Exception {

    public final int audioTrackState;

    public InitializationException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize) {
      super("AudioTrack init failed: " + audioTrackState + ", Config(" + sampleRate + ", " + channelConfig + ", " + bufferSize + ")");
      this.audioTrackState = audioTrackState;
    }
  }

  /** Writing to the platform AudioTrack failed; errorCode is what AudioTrack.write returned. */
  public static final class WriteException extends Exception {

    public final int errorCode;

    public WriteException(int errorCode) {
      super("AudioTrack write failed: " + errorCode);
      this.errorCode = errorCode;
    }
  }

  /**
   * Cannot be instantiated here, unlike the library's AudioTrack, whose public constructor builds
   * a working audio output.
   */
  private AudioTrack() {
  }
}
