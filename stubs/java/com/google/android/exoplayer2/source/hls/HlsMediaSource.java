// Stand-in for ExoPlayer 2 (2.7-era API): an HLS stream; keeps its Uri, loads nothing. Not the library's code.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends UriMediaSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The factory goes unused; the library's source loads the playlist and segments with it.
         */
        public HlsMediaSource createMediaSource(Uri playlistUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new HlsMediaSource(playlistUri, eventHandler, eventListener);
        }
    }

    private HlsMediaSource(Uri playlistUri, Handler eventHandler, MediaSourceEventListener eventListener) {
        super(playlistUri, eventHandler, eventListener);
    }
}
