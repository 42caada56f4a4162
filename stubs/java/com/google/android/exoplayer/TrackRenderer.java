// Stand-in for ExoPlayer v1: the base of the renderers a player is prepared with. Not the library's code.
package com.google.android.exoplayer;

import java.io.IOException;

/** Renders one kind of track. The stand-ins prepare their sources but decode nothing. */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

  /** The length of the media is not known (live). */
  public static final long UNKNOWN_TIME_US = -1;

  /** Called on the player's thread when the player is prepared; fails when the media cannot be played. */
  protected abstract void prepare() throws IOException, ExoPlaybackException;

  /** The length of the media in microseconds, or UNKNOWN_TIME_US. Valid after prepare(). */
  protected abstract long getDurationUs();

  /** Called when the player has become ready. */
  protected void onReady() {
  }

  /** Called when the player is released. */
  protected void release() {
  }

  /** The base renderer takes no messages; subclasses handle theirs. */
  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
  }
}
