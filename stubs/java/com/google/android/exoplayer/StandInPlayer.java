// Stand-in for ExoPlayer v1: the player behind ExoPlayer.Factory. It decodes nothing; it walks
// PREPARING -> BUFFERING -> READY (-> ENDED for media of known length) on its handler, keeps the
// play position on the clock and tells its listeners. Not the library's code.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

final class StandInPlayer implements ExoPlayer {

  private final Handler handler;
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

  private TrackRenderer[] renderers = new TrackRenderer[0];
  private int state = STATE_IDLE;
  // Counts prepare() and release() calls, so that work posted for an earlier one is dropped.
  private int preparations;
  private boolean playWhenReady;
  private long durationMs = UNKNOWN_TIME;
  // Position at the last state change, and the clock at that moment while it is advancing.
  private long positionMs;
  private long positionClockMs = -1;

  private final Runnable endRunnable = new Runnable() {
    @Override
    public void run() {
      pausePositionClock();
      positionMs = durationMs;
      setState(STATE_ENDED);
    }
  };

  StandInPlayer(Looper looper) {
    this.handler = new Handler(looper);
  }

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public int getPlaybackState() {
    return state;
  }

  @Override
  public void prepare(TrackRenderer... renderers) {
    handler.removeCallbacks(endRunnable);
    final int preparation = ++preparations;
    this.renderers = renderers.clone();
    setState(STATE_PREPARING);
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (preparation == preparations) {
          prepareRenderers();
        }
      }
    });
  }

  private void prepareRenderers() {
    long durationUs = TrackRenderer.UNKNOWN_TIME_US;
    try {
      for (TrackRenderer renderer : renderers) {
        // Each renderer prepares in one call on this thread; ExoPlayer polls its renderers on its
        // playback thread until all are prepared.
        renderer.prepare();
        durationUs = Math.max(durationUs, renderer.getDurationUs());
      }
    } catch (IOException | ExoPlaybackException e) {
      ExoPlaybackException error = e instanceof ExoPlaybackException ? (ExoPlaybackException) e : new ExoPlaybackException(e);
      setState(STATE_IDLE);
      for (Listener listener : listeners) {
        listener.onPlayerError(error);
      }
      return;
    }
    durationMs = durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
    rebuffer();
  }

  // BUFFERING, then READY on the next turn of the handler: nothing is really buffered.
  private void rebuffer() {
    pausePositionClock();
    setState(STATE_BUFFERING);
    final int preparation = preparations;
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (preparation != preparations || state != STATE_BUFFERING) {
          return;
        }
        setState(STATE_READY);
        for (TrackRenderer renderer : renderers) {
          if (renderer != null) {
            renderer.onReady();
          }
        }
        updatePlayback();
      }
    });
  }

  // Starts or stops the position clock and the end-of-media timer to match state and playWhenReady.
  private void updatePlayback() {
    handler.removeCallbacks(endRunnable);
    if (state == STATE_READY && playWhenReady) {
      if (positionClockMs < 0) {
        positionClockMs = SystemClock.elapsedRealtime();
      }
      if (durationMs != UNKNOWN_TIME) {
        // The end comes from the wall clock, not from rendered media: a 60000 ms duration at
        // position 15000 ms fires endRunnable after 45000 ms.
        handler.postDelayed(endRunnable, Math.max(0, durationMs - getCurrentPosition()));
      }
    } else {
      pausePositionClock();
    }
  }

  private void pausePositionClock() {
    positionMs = getCurrentPosition();
    positionClockMs = -1;
  }

  private void setState(int newState) {
    state = newState;
    for (Listener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
    }
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) {
      return;
    }
    pausePositionClock();
    this.playWhenReady = playWhenReady;
    updatePlayback();
    for (Listener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
      // Committed at once; ExoPlayer sends this later, after its playback thread has applied the
      // change.
      listener.onPlayWhenReadyCommitted();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
    positionClockMs = -1;
    if (state == STATE_READY || state == STATE_ENDED) {
      handler.removeCallbacks(endRunnable);
      rebuffer();
    }
  }

  @Override
  public void release() {
    preparations++;
    handler.removeCallbacksAndMessages(null);
    pausePositionClock();
    for (TrackRenderer renderer : renderers) {
      if (renderer != null) {
        renderer.release();
      }
    }
    renderers = new TrackRenderer[0];
    state = STATE_IDLE;
    listeners.clear();
  }

  @Override
  public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        deliver(target, messageType, message);
      }
    });
  }

  @Override
  public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
    if (Looper.myLooper() == handler.getLooper()) {
      deliver(target, messageType, message);
      return;
    }
    final CountDownLatch delivered = new CountDownLatch(1);
    handler.post(new Runnable() {
      @Override
      public void run() {
        deliver(target, messageType, message);
        delivered.countDown();
      }
    });
    try {
      delivered.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private void deliver(ExoPlayerComponent target, int messageType, Object message) {
    try {
      target.handleMessage(messageType, message);
    } catch (ExoPlaybackException e) {
      for (Listener listener : listeners) {
        listener.onPlayerError(e);
      }
    }
  }

  @Override
  public long getDuration() {
    return durationMs;
  }

  @Override
  public long getCurrentPosition() {
    long position = positionMs;
    if (positionClockMs >= 0) {
      position += SystemClock.elapsedRealtime() - positionClockMs;
    }
    return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
  }
}
