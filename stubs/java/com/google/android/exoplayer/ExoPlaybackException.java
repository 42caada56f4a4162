// Stand-in for ExoPlayer v1: the error a player reports to its listeners. Not the library's code.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

  public ExoPlaybackException(String message) {
    super(message);
  }

  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
