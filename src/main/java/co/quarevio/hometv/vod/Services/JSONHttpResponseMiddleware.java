/*
 * Wraps a JsonHttpResponseHandler. Start and finish are passed straight through. Success and
 * failure are logged under Services.TAG with the request URI and then forwarded.
 */
package co.quarevio.hometv.vod.Services;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * Sits between the HTTP client and a JsonHttpResponseHandler: logs each answer and hands the
 * raw text on, where the JSON handler parses it and calls its JSON callbacks.
 */
public class JSONHttpResponseMiddleware extends AsyncHttpResponseHandler {

    /**
     * The handler that every callback is forwarded to.
     */
    private final JsonHttpResponseHandler mHandler;

    public JSONHttpResponseMiddleware(JsonHttpResponseHandler handler) {
        mHandler = handler;
    }

    @Override
    public void onStart() {
        mHandler.onStart();
    }

    @Override
    public void onFinish() {
        mHandler.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        Log.i(Services.TAG, "Response " + statusCode + " from " + getRequestURI());
        mHandler.onSuccess(statusCode, headers, content);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
        Log.e(Services.TAG, "Request to " + getRequestURI() + " failed (" + statusCode + "): " + error);
        // The JSON handler's failure method takes the content before the error, so the last two
        // arguments swap places here.
        mHandler.onFailure(statusCode, headers, content, error);
    }
}
