// Stand-in for Twitter Kit (Twitter): takes the config it is initialised with; no sign-in happens here. Not the library's code.
package com.twitter.sdk.android.core;

public class Twitter {
    /**
     * Does nothing here; Twitter Kit keeps the config and sets up its singleton.
     */
    public static void initialize(TwitterConfig config) {
    }
}
