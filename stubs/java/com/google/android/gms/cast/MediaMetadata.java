// Stand-in for Google Cast (MediaMetadata): the strings and images the app puts in; no cast device shows them here.
// Not the library's code.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    public MediaMetadata(int mediaType) {
    }

    /**
     * Values are dropped here, so none can be read back.
     */
    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }
}
