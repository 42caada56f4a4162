// Stand-in for ExoPlayer v1: the sample source over an HlsChunkSource. It buffers and demuxes
// nothing; preparing checks the chunk source and reports a failure to its listener. Not the library's code.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public final class HlsSampleSource implements SampleSource {

  /** Load events, delivered on the event handler. */
  public interface EventListener {
    /** @param sourceId the eventSourceId the source was built with. */
    void onLoadError(int sourceId, IOException e);
  }

  private final HlsChunkSource chunkSource;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final int eventSourceId;

  public HlsSampleSource(HlsChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution,
      Handler eventHandler, EventListener eventListener, int eventSourceId) {
    // Load control and buffer size are ignored, and only load errors reach the listener; the
    // library's source buffers under the load control and reports every load stage.
    this.chunkSource = chunkSource;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.eventSourceId = eventSourceId;
  }

  @Override
  public void prepare() throws IOException {
    try {
      chunkSource.prepare();
    } catch (final IOException e) {
      if (eventHandler != null && eventListener != null) {
        eventHandler.post(new Runnable() {
          @Override
          public void run() {
            eventListener.onLoadError(eventSourceId, e);
          }
        });
      }
      throw e;
    }
  }

  @Override
  public long getDurationUs() {
    return chunkSource.getDurationUs();
  }

  @Override
  public Format getFormat() {
    return chunkSource.getFormat();
  }
}
