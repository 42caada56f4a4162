// Stand-in for Google Cast framework (media.CastMediaOptions): takes the notification options. Not the library's code.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public CastMediaOptions build() {
            return options;
        }
    }
}
