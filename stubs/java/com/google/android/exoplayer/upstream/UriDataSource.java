// Stand-in for ExoPlayer v1: reads the data at a URI. Not the library's code.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface UriDataSource {

  /** Opens the URI; the caller closes the stream. */
  InputStream open(String uri) throws IOException;

  /** The URI last opened, after redirects, or null. */
  String getUri();
}
