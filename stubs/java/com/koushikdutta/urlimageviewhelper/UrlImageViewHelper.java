// Stand-in for the app's fork of UrlImageViewHelper: loads images over HTTP on a background
// executor, decodes them with BitmapFactory, keeps them in a memory cache for the duration the
// caller gives and sets them on ImageViews on the main thread. Not the library's code.
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

public final class UrlImageViewHelper {

  private static final String TAG = "UrlImageViewHelper";

  private static final long CACHE_DURATION_THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

  private static final int TIMEOUT_MS = 15000;

  /** Downloads under way, by URL. Utilities drops entries by reflection before cancelling their task. */
  private static final Hashtable<String, PictureTask> mPendingDownloads = new Hashtable<>();

  /** The URL each view shows or waits for, so that a late download cannot overwrite a recycled view. */
  private static final Map<ImageView, String> mViewUrls = new WeakHashMap<>();

  private static final LruCache<String, CachedBitmap> mCache =
      new LruCache<String, CachedBitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, CachedBitmap value) {
          return value.bitmap.getByteCount();
        }
      };

  private static final class CachedBitmap {
    final Bitmap bitmap;
    final long expiresAt;

    CachedBitmap(Bitmap bitmap, long cacheDurationMs) {
      this.bitmap = bitmap;
      long now = System.currentTimeMillis();
      this.expiresAt = cacheDurationMs > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + cacheDurationMs;
    }
  }

  /** A view (or none) and a callback (or none) waiting for a download. */
  static final class Waiter {
    final ImageView imageView;
    final UrlImageViewCallback callback;

    Waiter(ImageView imageView, UrlImageViewCallback callback) {
      this.imageView = imageView;
      this.callback = callback;
    }
  }

  private UrlImageViewHelper() {
  }

  public static PictureTask setUrlDrawable(ImageView imageView, String url) {
    return setUrlDrawable(imageView, url, null, CACHE_DURATION_THREE_DAYS, null);
  }

  public static PictureTask setUrlDrawable(ImageView imageView, String url, UrlImageViewCallback callback) {
    return setUrlDrawable(imageView, url, null, CACHE_DURATION_THREE_DAYS, callback);
  }

  /** defaultResource: shown while loading and when the load fails; 0 for none. */
  public static PictureTask setUrlDrawable(ImageView imageView, String url, int defaultResource) {
    return setUrlDrawable(imageView, url, defaultResource, CACHE_DURATION_THREE_DAYS);
  }

  public static PictureTask setUrlDrawable(ImageView imageView, String url, int defaultResource, long cacheDurationMs) {
    Drawable defaultDrawable = defaultResource != 0 ? imageView.getContext().getDrawable(defaultResource) : null;
    return setUrlDrawable(imageView, url, defaultDrawable, cacheDurationMs, null);
  }

  public static PictureTask setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable, long cacheDurationMs) {
    return setUrlDrawable(imageView, url, defaultDrawable, cacheDurationMs, null);
  }

  /**
   * Shows the image at url in imageView: at once from the cache, otherwise defaultDrawable until
   * the download ends. A cached image older than cacheDurationMs is loaded again.
   */
  public static PictureTask setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable, long cacheDurationMs,
      UrlImageViewCallback callback) {
    mViewUrls.put(imageView, url);
    Bitmap cached = getCachedBitmap(url);
    if (cached != null) {
      imageView.setImageBitmap(cached);
      if (callback != null) {
        callback.onLoaded(imageView, cached, url, true);
      }
      return new PictureTask(url);
    }
    imageView.setImageDrawable(defaultDrawable);
    if (TextUtils.isEmpty(url)) {
      return new PictureTask(null);
    }
    return download(url, cacheDurationMs, new Waiter(imageView, callback));
  }

  /** Loads the image at url into the cache without showing it. */
  public static void loadUrlDrawable(Context context, String url, long cacheDurationMs) {
    if (!TextUtils.isEmpty(url) && getCachedBitmap(url) == null) {
      download(url, cacheDurationMs, new Waiter(null, null));
    }
  }

  /** Loads the image at url into the cache and hands it to the callback (with a null view). */
  public static void loadUrlDrawable(Context context, String url, UrlImageViewCallback callback) {
    Bitmap cached = getCachedBitmap(url);
    if (cached != null) {
      callback.onLoaded(null, cached, url, true);
    } else if (!TextUtils.isEmpty(url)) {
      download(url, CACHE_DURATION_THREE_DAYS, new Waiter(null, callback));
    }
  }

  /** The cached image for url, or null when it is not cached or its cache time is over. */
  public static Bitmap getCachedBitmap(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    CachedBitmap cached = mCache.get(url);
    if (cached == null) {
      return null;
    }
    if (cached.expiresAt < System.currentTimeMillis()) {
      mCache.remove(url);
      return null;
    }
    return cached.bitmap;
  }

  // Joins the download of url under way, or starts one.
  private static PictureTask download(final String url, final long cacheDurationMs, Waiter waiter) {
    PictureTask pending = mPendingDownloads.get(url);
    if (pending != null && pending.asyncOperation != null && !pending.asyncOperation.isCancelled()) {
      pending.waiters.add(waiter);
      return pending;
    }
    final PictureTask task = new PictureTask(url);
    task.waiters.add(waiter);
    task.asyncOperation = new AsyncTask<Void, Integer, Boolean>() {
      private Bitmap bitmap;

      @Override
      protected Boolean doInBackground(Void... params) {
        try {
          bitmap = downloadBitmap(url);
        } catch (IOException e) {
          Log.w(TAG, "Could not load " + url + ": " + e);
        }
        return bitmap != null;
      }

      @Override
      protected void onPostExecute(Boolean loaded) {
        if (mPendingDownloads.get(url) == task) {
          mPendingDownloads.remove(url);
        }
        if (loaded) {
          mCache.put(url, new CachedBitmap(bitmap, cacheDurationMs));
        }
        for (Waiter w : task.waiters) {
          // A view recycled for another URL meanwhile is left alone.
          if (w.imageView != null && !url.equals(mViewUrls.get(w.imageView))) {
            continue;
          }
          if (w.imageView != null && loaded) {
            w.imageView.setImageBitmap(bitmap);
          }
          if (w.callback != null) {
            w.callback.onLoaded(w.imageView, bitmap, url, false);
          }
        }
      }

      @Override
      protected void onCancelled() {
        if (mPendingDownloads.get(url) == task) {
          mPendingDownloads.remove(url);
        }
      }
    };
    mPendingDownloads.put(url, task);
    task.asyncOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    return task;
  }

  private static Bitmap downloadBitmap(String url) throws IOException {
    URLConnection connection = new URL(url).openConnection();
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    if (connection instanceof HttpURLConnection) {
      int code = ((HttpURLConnection) connection).getResponseCode();
      if (code < 200 || code > 299) {
        ((HttpURLConnection) connection).disconnect();
        throw new IOException("Response code " + code);
      }
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream in = connection.getInputStream();
    try {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, n);
      }
    } finally {
      in.close();
    }
    byte[] data = bytes.toByteArray();
    return BitmapFactory.decodeByteArray(data, 0, data.length);
  }
}
