// Stand-in for ExoPlayer 2 (2.7-era API): content with ads inserted by an AdsLoader; keeps its parts.
// Not the library's code.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class AdsMediaSource implements MediaSource {

    /** Receiver of ad loading events; the stand-in reports ad events to the loader's callbacks only. */
    public interface EventListener {
    }

    private final MediaSource contentMediaSource;
    private final DataSource.Factory dataSourceFactory;
    private final AdsLoader adsLoader;
    private final ViewGroup adUiViewGroup;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
            AdsLoader adsLoader, ViewGroup adUiViewGroup, Handler eventHandler, EventListener eventListener) {
        this.contentMediaSource = contentMediaSource;
        this.dataSourceFactory = dataSourceFactory;
        this.adsLoader = adsLoader;
        this.adUiViewGroup = adUiViewGroup;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** The content's Uri, or null for no content. */
    @Override
    public Uri getUri() {
        return contentMediaSource != null ? contentMediaSource.getUri() : null;
    }

    public AdsLoader getAdsLoader() {
        return adsLoader;
    }
}
