// Stand-in for ExoPlayer 2 (2.7-era API): a DASH stream; keeps its Uri, loads nothing. Not the library's code.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends UriMediaSource {

    public static final class Factory {

        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /**
         * Both factories go unused; the library's source fetches the manifest and chunks with
         * them.
         */
        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new DashMediaSource(manifestUri, eventHandler, eventListener);
        }
    }

    private DashMediaSource(Uri manifestUri, Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, eventHandler, eventListener);
    }
}
