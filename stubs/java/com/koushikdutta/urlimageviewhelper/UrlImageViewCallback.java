// Stand-in for the app's fork of UrlImageViewHelper: told when an image load ends. Not the library's code.
package com.koushikdutta.urlimageviewhelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {

  /**
   * Runs on the main thread once the image is set, or once the load failed (loadedBitmap null).
   * imageView is null for loads that fill no view.
   */
  void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
