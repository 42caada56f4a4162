// Stand-in for ExoPlayer v1: loads the data at a URI and parses it into an object. Not the library's code.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable<T> {

  /** Turns the loaded data into an object. */
  public interface Parser<T> {
    /**
     * @param connectionUrl where the data came from (after redirects), to resolve relative URIs.
     */
    T parse(String connectionUrl, InputStream inputStream) throws IOException;
  }

  private final String url;
  private final UriDataSource dataSource;
  private final Parser<T> parser;

  public UriLoadable(String url, UriDataSource dataSource, Parser<T> parser) {
    this.url = url;
    this.dataSource = dataSource;
    this.parser = parser;
  }

  /** Loads and parses on the calling thread. */
  public T load() throws IOException {
    // The library's load returns nothing and keeps the result for getResult, and a load can be
    // canceled; here the result is returned and nothing cancels it.
    InputStream inputStream = dataSource.open(url);
    try {
      String connectionUrl = dataSource.getUri() != null ? dataSource.getUri() : url;
      return parser.parse(connectionUrl, inputStream);
    } finally {
      inputStream.close();
    }
  }
}
