// Stand-in for ExoPlayer 2 (2.7-era API): the platform level and the user agent string. Not the library's code.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** "applicationName/versionName (Linux;Android release)"; "?" when the version is not known. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends at the closing bracket, without the library version that ExoPlayer appends after
        // it.
        return applicationName + "/" + (versionName != null ? versionName : "?") + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
