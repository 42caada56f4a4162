// Stand-in for Google Cast framework (media.NotificationOptions): the cast notification's actions and the activity it
// opens; the stand-in shows no notification. Not the library's code.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        /** The indices pick which of the actions show in the compact notification. */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            // No checks are made here; Cast rejects more than five actions or bad compact indices.
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
