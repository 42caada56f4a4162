// Stand-in for ExoPlayer 2 (2.7-era API): a DataSource over HTTP, and its factory. Not the library's code.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
