// Stand-in for ExoPlayer 2 (2.7-era API): a source of media data, and its factory. Not the library's code.
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of ExoPlayer's open, read, getUri or close, and Factory has no createDataSource().
 */
public interface DataSource {

    interface Factory {
    }
}
