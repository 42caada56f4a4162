// Stand-in for Google Play services (common.images.WebImage): an image address for cast metadata. Not the library's code.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    /**
     * Ignores url, unlike the library's WebImage, which keeps it for getUrl.
     */
    public WebImage(Uri url) {
    }
}
