// Stand-in for Google Mobile Ads (MobileAds): no ads are served here. Not the library's code.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing here, where the library starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
