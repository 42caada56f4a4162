// Stand-in for ExoPlayer v1: picks the adaptation sets of a DASH manifest a chunk source plays.
// Not the library's code.
package com.google.android.exoplayer.dash;

import android.content.Context;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

import java.util.ArrayList;
import java.util.List;

public final class DefaultDashTrackSelector {

  private final int adaptationSetType;

  private DefaultDashTrackSelector(int adaptationSetType) {
    this.adaptationSetType = adaptationSetType;
  }

  /**
   * The video representations. The stand-in decodes nothing, so no representation is filtered out
   * for the device's decoders or for protected HD content.
   */
  public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
      boolean filterProtectedHdContent) {
    return new DefaultDashTrackSelector(MediaPresentationDescription.AdaptationSet.TYPE_VIDEO);
  }

  /** The audio representations. */
  public static DefaultDashTrackSelector newAudioInstance() {
    return new DefaultDashTrackSelector(MediaPresentationDescription.AdaptationSet.TYPE_AUDIO);
  }

  /**
   * The library's selector reports tracks per period through an Output callback instead of
   * returning one list of formats.
   */
  List<Format> selectTracks(MediaPresentationDescription manifest) {
    List<Format> formats = new ArrayList<>();
    for (MediaPresentationDescription.AdaptationSet set : manifest.adaptationSets) {
      if (set.type == adaptationSetType) {
        formats.addAll(set.representations);
      }
    }
    return formats;
  }
}
