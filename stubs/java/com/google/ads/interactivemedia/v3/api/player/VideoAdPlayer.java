// Stand-in for the IMA SDK: the ad player's callback interface, told by the ImaAdsLoader stand-in
// what the ad does. Not the library's code.
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Declares no player methods, unlike IMA's, which has loadAd and playAd.
 */
public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {

        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onResume();

        void onLoaded();

        void onEnded();

        void onError();
    }
}
