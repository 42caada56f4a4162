// Stand-in for Twitter Kit (TwitterConfig): the context and auth config Twitter.initialize takes. Not the library's code.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The auth config is dropped; Twitter Kit's builder passes it into the built config.
         */
        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
