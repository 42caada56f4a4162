// Stand-in for the Facebook SDK (share.model.ShareContent): what a share dialog shares; every kind has a link.
// Not the library's code.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
