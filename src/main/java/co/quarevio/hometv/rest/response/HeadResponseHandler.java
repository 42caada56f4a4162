/*
 * Callback for HEAD requests: subclasses must handle the headers and status, and failures are only
 * logged unless onFailure is overridden.
 */
package co.quarevio.hometv.rest.response;

import android.util.Log;

import java.util.HashMap;

/**
 * Receives the headers and status code of a HEAD request, or its failure.
 */
public abstract class HeadResponseHandler {

    private static final String TAG = "HeadResponseHandler";

    public abstract void onHeaders(HashMap<String, String> headers, int statusCode);

    public void onFailure(Throwable error, String content) {
        Log.e(TAG, "HEAD request failed: " + error + ", " + content);
    }
}
