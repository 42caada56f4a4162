// Stand-in for ExoPlayer 2 (2.7-era API): factory of HTTP data sources with the given user agent; keeps
// what it is built with. Not the library's code.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final BandwidthMeter bandwidthMeter;

    public DefaultHttpDataSourceFactory(String userAgent, BandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
