// Stand-in for ExoPlayer 2 (2.7-era API): the media a player is prepared with. Not the library's code.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * The library's MediaSource has no getUri.
 */
public interface MediaSource {

    /** The address of the media (for an ads source, of its content). */
    Uri getUri();
}
