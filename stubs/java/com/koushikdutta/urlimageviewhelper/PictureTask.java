// Stand-in for the app's fork of UrlImageViewHelper: one image download, as setUrlDrawable returns
// it so that callers can cancel it. Not the library's code.
package com.koushikdutta.urlimageviewhelper;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PictureTask {

  /** The URL being loaded, or null when there was nothing to load. */
  public final String targetUrl;
  /** The running download; null when the image came from the cache or there was no URL. */
  public AsyncTask<Void, Integer, Boolean> asyncOperation;

  /** The views and callbacks waiting for this download. */
  final List<UrlImageViewHelper.Waiter> waiters = new ArrayList<>();

  PictureTask(String targetUrl) {
    this.targetUrl = targetUrl;
  }

  /** Stops the download; the views waiting for it keep their placeholder. */
  public void cancelAsyncOperation() {
    if (asyncOperation != null) {
      asyncOperation.cancel(true);
    }
  }
}
