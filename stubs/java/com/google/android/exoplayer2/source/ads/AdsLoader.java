// Stand-in for ExoPlayer 2 (2.7-era API): what loads and plays the ads of an AdsMediaSource. The stand-in
// player attaches itself once the content is ready and detaches on release or a new prepare.
// Not the library's code.
package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.Player;

public interface AdsLoader {

    void attachPlayer(Player player);

    void detachPlayer();

    /** True while an ad, not the content, is what plays. */
    boolean isPlayingAd();

    void release();
}
