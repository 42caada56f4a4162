// Stand-in for loopj android-async-http's StreamResponseHandler (not in the served 1.4.4): hands the
// response body to its subclass as a stream instead of reading it into memory. Not the library's code.
package com.loopj.android.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamResponseHandler extends AsyncHttpResponseHandler {

  /**
   * Reads the body of a successful (2xx) response. Runs on the request's worker thread; the stream
   * is closed when it returns. onSuccess follows on the handler's thread, with no body bytes.
   */
  public abstract void onStream(int statusCode, Header[] headers, InputStream body) throws IOException;

  @Override
  public void sendResponseMessage(HttpResponse response) throws IOException {
    if (Thread.currentThread().isInterrupted()) {
      return;
    }
    StatusLine status = response.getStatusLine();
    Header[] headers = response.getAllHeaders();
    if (status.getStatusCode() >= 300) {
      sendFailureMessage(status.getStatusCode(), headers, null,
          new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
      return;
    }
    HttpEntity entity = response.getEntity();
    InputStream body = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
    try {
      onStream(status.getStatusCode(), headers, body);
    } finally {
      body.close();
    }
    if (!Thread.currentThread().isInterrupted()) {
      sendSuccessMessage(status.getStatusCode(), headers, null);
    }
  }
}
