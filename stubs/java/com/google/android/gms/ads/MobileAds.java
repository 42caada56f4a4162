// Stand-in for Google Mobile Ads (MobileAds): remembers the app id it was started with; no ads are served here. Not the
// library's code.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String appId) {
        applicationId = appId;
    }

    /** Stand-in only: the app id of the last initialize call, or null. */
    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
