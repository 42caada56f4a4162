// Stand-in for ExoPlayer v1: picks the renditions of a master playlist a chunk source plays: the
// stream variants, or the alternate audio renditions. Not the library's code.
package com.google.android.exoplayer.hls;

import android.content.Context;

import java.util.List;

public final class DefaultHlsTrackSelector {

  private final boolean audio;

  private DefaultHlsTrackSelector(boolean audio) {
    this.audio = audio;
  }

  /** Selects the stream variants (#EXT-X-STREAM-INF) for adaptive playback. */
  public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
    // Nothing is filtered here; the library drops variants the device cannot decode.
    return new DefaultHlsTrackSelector(false);
  }

  /** Selects the alternate audio renditions (#EXT-X-MEDIA TYPE=AUDIO). */
  public static DefaultHlsTrackSelector newAudioInstance() {
    return new DefaultHlsTrackSelector(true);
  }

  List<Variant> selectTracks(HlsMasterPlaylist playlist) {
    return audio ? playlist.audios : playlist.variants;
  }
}
