// Stand-in for Twitter Kit (TwitterAuthConfig): the app's consumer key and secret. Not the library's code.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /**
     * Keeps neither value, unlike Twitter Kit, which stores them and rejects null.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
