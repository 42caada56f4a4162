/*
 * Holds PlayerActivity, the contract a playing screen implements to report its player's name and
 * the Activity behind it.
 */
package co.quarevio.hometv.client;

import android.app.Activity;

/**
 * What the client tells about itself.
 */
public class ClientProperties {

    /**
     * A screen that plays media.
     */
    public interface PlayerActivity {
        /**
         * The name of the media player in use.
         */
        String getPlayer();

        Activity getActivity();
    }
}
