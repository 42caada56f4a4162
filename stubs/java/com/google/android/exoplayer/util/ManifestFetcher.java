// Stand-in for ExoPlayer v1: loads a manifest (here an HLS playlist) on a background thread and
// hands the result or the error to a callback on the given Looper. Not the library's code.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;

public class ManifestFetcher<T> {

  public interface ManifestCallback<T> {
    void onSingleManifest(T manifest);
    void onSingleManifestError(IOException e);
  }

  private final String manifestUri;
  private final UriDataSource uriDataSource;
  private final UriLoadable.Parser<T> parser;

  public ManifestFetcher(String manifestUri, UriDataSource uriDataSource, UriLoadable.Parser<T> parser) {
    this.manifestUri = manifestUri;
    this.uriDataSource = uriDataSource;
    this.parser = parser;
  }

  /** Loads the manifest once; the callback runs on callbackLooper. */
  public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
    final Handler callbackHandler = new Handler(callbackLooper);
    final UriLoadable<T> loadable = new UriLoadable<T>(manifestUri, uriDataSource, parser);
    // Each call starts a plain thread that nothing can cancel; the library loads through its
    // Loader instead.
    Thread loader = new Thread("ManifestFetcher") {
      @Override
      public void run() {
        try {
          final T manifest = loadable.load();
          callbackHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSingleManifest(manifest);
            }
          });
        } catch (final IOException e) {
          callbackHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSingleManifestError(e);
            }
          });
        }
      }
    };
    loader.start();
  }
}
