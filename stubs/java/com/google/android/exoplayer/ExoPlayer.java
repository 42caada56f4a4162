// Stand-in for ExoPlayer v1: the player interface the app's ExoPlayerImpl wraps. Not the library's code.
package com.google.android.exoplayer;

import android.os.Looper;

/**
 * A player over a set of {@link TrackRenderer}s. The stand-in decodes nothing: it moves through
 * the playback states on the thread that created it and tells its listeners.
 */
public interface ExoPlayer {

  /** Builds players. */
  final class Factory {

    private Factory() {
    }

    /**
     * @param rendererCount the number of renderers that prepare() is given.
     * @param minBufferMs media to buffer before playback starts.
     * @param minRebufferMs media to buffer before playback resumes after a stall.
     * The stand-in buffers nothing, so only the thread it is created on counts.
     */
    public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
      // The buffer sizes are ignored, and all work runs on this looper, where ExoPlayer's own
      // player works on a separate internal thread.
      Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
      return new StandInPlayer(looper);
    }
  }

  /** Something that receives messages sent through the player. */
  interface ExoPlayerComponent {
    void handleMessage(int messageType, Object message) throws ExoPlaybackException;
  }

  /** Player events, delivered on the thread that created the player. */
  interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    void onPlayWhenReadyCommitted();
    void onPlayerError(ExoPlaybackException error);
  }

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  /** Returned by getDuration() when the length of the media is not known (live streams). */
  long UNKNOWN_TIME = -1;

  void addListener(Listener listener);
  int getPlaybackState();
  void prepare(TrackRenderer... renderers);
  void setPlayWhenReady(boolean playWhenReady);
  boolean getPlayWhenReady();
  void seekTo(long positionMs);
  void release();
  void sendMessage(ExoPlayerComponent target, int messageType, Object message);
  void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);
  long getDuration();
  long getCurrentPosition();
}
