package co.quarevio.hometv.rest;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObjectRequest extends JsonRequest<JSONObject> {

        private static final String TAG = "CustomJsonObjectRequest";
        private Request.Priority mPriority;

        /**
         * Creates a new request.
         *
         * @param method the HTTP method to use
         * @param url URL to fetch the JSON at
         * @param jsonRequest A {@link JSONObject} to post with the request. Null is allowed and
         *   indicates no parameters will be posted along with request.
         * @param listener Listener to receive the JSON response
         * @param errorListener Error listener, or null to ignore errors
         */
        public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // A null body is passed on as null so no content is posted.
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        /**
         * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is
         * <code>null</code>, <code>POST</code> otherwise.
         *
         * @see #CustomJsonObjectRequest(int, String, JSONObject, Response.Listener, Response.ErrorListener)
         */
        public CustomJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
            // Method here is Volley's Request.Method, inherited through JsonRequest.
            this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                    listener, errorListener);
        }

        @Override
        public Request.Priority getPriority() {
            // Falls back to Volley's default priority until setPriority is called.
            return mPriority == null ? super.getPriority() : mPriority;
        }

        public void setPriority(Request.Priority priority) {
            mPriority = priority;
        }

    @Override
    protected Response<JSONObject> parseNetworkResponse (NetworkResponse response) {
        Log.e(TAG, "parseNetworkResponse response: " + response.statusCode + " " + response.data + " " + response.headers);
        try {
            // The charset comes from the Content-Type header, defaulting to the request's protocol
            // charset when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Cache headers are parsed so Volley can honour the server's caching rules for this
            // response.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON errors are both returned as ParseError, which reaches the error
            // listener rather than throwing.
            return Response.error (new ParseError (e)) ;
        } catch (JSONException je) {
            return Response.error (new ParseError (je)) ;
        }
    }

}
