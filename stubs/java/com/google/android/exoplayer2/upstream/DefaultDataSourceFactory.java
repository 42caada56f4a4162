// Stand-in for ExoPlayer 2 (2.7-era API): factory of data sources for files, assets and (through the given
// HTTP factory or user agent) the network; keeps what it is built with. Not the library's code.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Makes no data sources and only keeps its arguments, unlike ExoPlayer, whose createDataSource()
 * builds them.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final BandwidthMeter bandwidthMeter;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, BandwidthMeter bandwidthMeter,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.bandwidthMeter = bandwidthMeter;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, null, new DefaultHttpDataSourceFactory(userAgent, null));
    }
}
