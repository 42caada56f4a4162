// Stand-in for the Facebook SDK (share.widget.ShareDialog): can show link content; showing records what was shown and on
// which activity (nothing is posted). Not the library's code.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static ShareContent lastShownContent;
    private static Activity lastShownOn;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareContent content) {
        synchronized (ShareDialog.class) {
            // Only records; the SDK opens a share dialog here.
            lastShownContent = content;
            lastShownOn = activity;
        }
    }

    /** Stand-in only: the content of the last dialog shown, or null. */
    public static synchronized ShareContent getLastShownContent() {
        return lastShownContent;
    }

    /** Stand-in only: the activity the last dialog was shown on, or null. */
    public static synchronized Activity getLastShownActivity() {
        return lastShownOn;
    }
}
