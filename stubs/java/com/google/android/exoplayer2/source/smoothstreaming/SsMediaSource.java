// Stand-in for ExoPlayer 2 (2.7-era API): a SmoothStreaming stream; keeps its Uri, loads nothing. Not the library's code.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends UriMediaSource {

    public static final class Factory {

        private final DefaultSsChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /**
         * Both factories go unused; the library's source fetches the manifest and chunks with
         * them.
         */
        public SsMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new SsMediaSource(manifestUri, eventHandler, eventListener);
        }
    }

    private SsMediaSource(Uri manifestUri, Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, eventHandler, eventListener);
    }
}
