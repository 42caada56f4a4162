// Stand-in for ExoPlayer v1: the sample source over a ChunkSource (DASH). It buffers nothing.
// Not the library's code.
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

public class ChunkSampleSource implements SampleSource {

  /** Load events, delivered on the event handler. The stand-in loads no chunks, so it has none to report. */
  public interface EventListener {
    /** @param sourceId the eventSourceId the source was built with. */
    void onLoadError(int sourceId, IOException e);
  }

  private final ChunkSource chunkSource;

  public ChunkSampleSource(ChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution,
      Handler eventHandler, EventListener eventListener, int eventSourceId) {
    // The load control, buffer size and event arguments are ignored; the library's source buffers
    // under them and reports load events.
    this.chunkSource = chunkSource;
  }

  /** A parsed manifest is playable as it is; tracks it lacks are simply not rendered. */
  @Override
  public void prepare() throws IOException {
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
