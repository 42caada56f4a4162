// Stand-in for ExoPlayer 2 (2.7-era API): base of the DASH, SmoothStreaming and HLS sources, which keep
// their Uri and nothing is loaded from it. Not the library's code.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

public abstract class UriMediaSource implements MediaSource {

    private final Uri uri;
    private final Handler eventHandler;
    private final MediaSourceEventListener eventListener;

    protected UriMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
