// Stand-in for ExoPlayer 2 (2.7-era API): how SmoothStreaming chunks would be fetched; keeps its data source factory.
// Not the library's code.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        /**
         * Only kept; no chunk source is ever made from it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }

    private DefaultSsChunkSource() {
    }
}
