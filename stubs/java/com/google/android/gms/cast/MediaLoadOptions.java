// Stand-in for Google Cast (MediaLoadOptions): where a load starts playing, in ms. Not the library's code.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private long playPosition;

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
