// Stand-in for ExoPlayer v1: reads http(s) URIs with HttpURLConnection (other schemes through
// java.net.URL). Not the library's code.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultUriDataSource implements UriDataSource {

  private static final int TIMEOUT_MS = 8000;

  private final String userAgent;
  private String uri;

  public DefaultUriDataSource(Context context, String userAgent) {
    this.userAgent = userAgent;
  }

  /** The stand-in measures no transfers, so the meter is not used. */
  public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
    this(context, userAgent);
  }

  @Override
  public InputStream open(String uri) throws IOException {
    URLConnection connection = new URL(uri).openConnection();
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    connection.setRequestProperty("User-Agent", userAgent);
    if (connection instanceof HttpURLConnection) {
      HttpURLConnection http = (HttpURLConnection) connection;
      int code = http.getResponseCode();
      if (code < 200 || code > 299) {
        http.disconnect();
        throw new IOException("Response code " + code + " for " + uri);
      }
    }
    // After redirects, so that relative URIs in the data resolve against where it came from.
    this.uri = connection.getURL().toString();
    return connection.getInputStream();
  }

  @Override
  public String getUri() {
    return uri;
  }
}
