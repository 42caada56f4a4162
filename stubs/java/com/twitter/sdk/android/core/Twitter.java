// Stand-in for Twitter Kit (Twitter): keeps the config it is initialised with; no sign-in happens here. Not the library's code.
package com.twitter.sdk.android.core;

public class Twitter {
    private static Twitter instance;

    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    /** Throws IllegalStateException before initialize. */
    public static synchronized Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Twitter.initialize must be called first");
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return config.authConfig;
    }
}
