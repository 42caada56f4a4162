// Stand-in for ExoPlayer v1: the user agent helper. Not the library's code.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

  private Util() {
  }

  /** "applicationName/versionName (Linux;Android release) ExoPlayerLib/version". */
  public static String getUserAgent(Context context, String applicationName) {
    String versionName;
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = "?";
    }
    // The library version is fixed text here; the library takes it from ExoPlayerLibraryInfo.
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.16";
  }
}
