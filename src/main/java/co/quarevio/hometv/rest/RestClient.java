/*
 * Sends HTTP requests through one loopj AsyncHttpClient, with results delivered to the caller's
 * response handler. Each URL is either the action appended to the base URL or, when useFullUrl is
 * set, the action itself. RequestParams are turned into name/value path segments instead of a
 * query string. Post and put overloads that take an object serialize it to XML with Simple XML and
 * send it as the body. Retry settings live on the client instance, so replacing it through
 * reinitClient drops them.
 */
package co.quarevio.hometv.rest;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.StreamResponseHandler;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Package-private, so only classes in this package can use it.
 */
class RestClient {
    protected static final String TAG = RestClient.class.getSimpleName();

    // request types for xmlRestRequest
    private static final int METHOD_POST = 0;
    /**
     * Request type codes read by xmlRestRequest; any other value makes it return false without
     * sending.
     */
    private static final int METHOD_PUT = 1;

    /**
     * Simple XML serializer used to turn request objects into XML bodies.
     */
    private Serializer mXMLSerializer = new Persister();
    private AsyncHttpClient mClient = new AsyncHttpClient();
    protected String mBaseUrl;
    protected Context mContext;

    /**
     * The retry count comes from the caller; 1500 ms is passed as the retry timeout.
     */
    public RestClient(final Context ctx, final String baseURL, final int maxRetries) {
        mContext = ctx;
        mBaseUrl = baseURL;
        mClient.setMaxRetriesAndTimeout(maxRetries, 1500);
    }

    public AsyncHttpClient getAsyncClient() {
        return mClient;
    }

    /**
     * The new client starts with library defaults, so setMaxRetries must be called again to
     * restore the retry count.
     */
    public void reinitClient() {
        mClient = new AsyncHttpClient();
    }

    /**
     * Removes every occurrence of the script name, so a base of base/client_api.php becomes base/.
     */
    public String getAPIUrl() {
        // base url without the client_api.php script name
        return mBaseUrl.replace("client_api.php", "");
    }

    /**
     * Plain concatenation with no separator added, so the base must end with one or the action
     * must start with one.
     */
    private String getCompleteUrl(String action) {
        return mBaseUrl + action;
    }


    /**
     * The object is serialized before anything is sent; a serialization failure logs and returns
     * false with no request. A true result means the request was handed to the client, not that it
     * succeeded.
     */
    private <T> boolean xmlRestRequest(final int requestType, String url, T obj, AsyncHttpResponseHandler responseHandler) {
        final StringWriter writer = new StringWriter();
        final StringEntity entity;

        try {
            mXMLSerializer.write(obj, writer);
            entity = new StringEntity(writer.toString(), "UTF-8");
        } catch (Exception ex) {
            Log.e(TAG, "Error creating REST http request: " + ex.toString());
            return false;
        }

        // The serialized body is logged at debug level before sending.
        switch (requestType) {
            case METHOD_POST:
                Log.d(TAG, "HTTP POST " + url);
                Log.d(TAG, writer.toString());
                mClient.post(mContext, url, entity, "application/xml; charset=UTF-8", responseHandler);
                break;
            case METHOD_PUT:
                Log.d(TAG, "HTTP PUT " + url);
                Log.d(TAG, writer.toString());
                mClient.put(mContext, url, entity, "application/xml; charset=UTF-8", responseHandler);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Keeps the 1500 ms timeout and changes only the retry count.
     */
    public void setMaxRetries(int retries) {
        mClient.setMaxRetriesAndTimeout(retries, 1500);
    }

    /**
     * The URL is used as given, with no base prefix.
     */
    public void download(String url, StreamResponseHandler responseHandler) {
        mClient.get(url, responseHandler);
    }

    /**
     * Like download, the URL is used as given.
     */
    public void head(String url, AsyncHttpResponseHandler responseHandler) {
        mClient.head(url, responseHandler);
    }

    /**
     * The action is relative to the base URL, and obj becomes the XML body.
     */
    public <T> boolean post(String action, T obj, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = getCompleteUrl(action);
        return xmlRestRequest(METHOD_POST, requestUrl, obj, responseHandler);
    }

    /**
     * With useFullUrl the action is the whole address; otherwise this falls back to the relative
     * overload.
     */
    public <T> boolean post(String action, T obj, AsyncHttpResponseHandler responseHandler, boolean useFullUrl) {
        if (useFullUrl) {
            String requestUrl = action;
            return xmlRestRequest(METHOD_POST, requestUrl, obj, responseHandler);
        } else {
            return post(action, obj, responseHandler);
        }
    }

    /**
     * Params become path segments after the base-prefixed action, and obj is sent as the XML body.
     */
    public <T> boolean post(String action, RequestParams params, T obj, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = getCompleteUrl(action);
        requestUrl = getUrlWithSlashedParams(requestUrl, params);
        return xmlRestRequest(METHOD_POST, requestUrl, obj, responseHandler);
    }

    /**
     * Same as the previous overload, but the whole address can be passed as action.
     */
    public <T> boolean post(String action, RequestParams params, T obj, AsyncHttpResponseHandler responseHandler, boolean useFullUrl) {
        if (useFullUrl) {
            String requestUrl = action;
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            return xmlRestRequest(METHOD_POST, requestUrl, obj, responseHandler);
        } else {
            return post(action, params, obj, responseHandler);
        }
    }

    /**
     * Sends no body, so all data travels as path segments.
     */
    public <T> void post(String action, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = getCompleteUrl(action);
        requestUrl = getUrlWithSlashedParams(requestUrl, params);
        mClient.post(requestUrl, responseHandler);
    }

    /**
     * Both branches differ only in whether the base URL is prefixed.
     */
    public <T> void post(String action, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean useFullUrl) {
        if (!useFullUrl) {
            String requestUrl = getCompleteUrl(action);
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.post(requestUrl, responseHandler);
        } else {
            String requestUrl = action;
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.post(requestUrl, responseHandler);
        }
    }

    /**
     * PUT counterpart of the relative post with an XML body.
     */
    public <T> boolean put(String action, T obj, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = getCompleteUrl(action);
        return xmlRestRequest(METHOD_PUT, requestUrl, obj, responseHandler);
    }

    /**
     * With useFullUrl the action is the whole address; otherwise this falls back to the relative
     * overload.
     */
    public <T> boolean put(String action, T obj, AsyncHttpResponseHandler responseHandler, boolean useFullUrl) {
        if (useFullUrl) {
            String requestUrl = action;
            return xmlRestRequest(METHOD_PUT, requestUrl, obj, responseHandler);
        } else {
            return put(action, obj, responseHandler);
        }
    }

    /**
     * Params become path segments, followed by the XML body.
     */
    public <T> boolean put(String action, RequestParams params, T obj, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = getCompleteUrl(action);
        requestUrl = getUrlWithSlashedParams(requestUrl, params);
        return xmlRestRequest(METHOD_PUT, requestUrl, obj, responseHandler);
    }

    /**
     * Same as the previous overload, but the whole address can be passed as action.
     */
    public <T> boolean put(String action, RequestParams params, T obj, AsyncHttpResponseHandler responseHandler, boolean useFullUrl) {
        if (useFullUrl) {
            String requestUrl = action;
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            return xmlRestRequest(METHOD_PUT, requestUrl, obj, responseHandler);
        } else {
            return put(action, params, obj, responseHandler);
        }
    }

    /**
     * DELETE carries no body; params are path segments only.
     */
    public <T> void delete(String action, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = getCompleteUrl(action);
        requestUrl = getUrlWithSlashedParams(requestUrl, params);
        mClient.delete(requestUrl, responseHandler);
    }

    /**
     * With useFullUrl the action is the whole address; otherwise this falls back to the relative
     * overload.
     */
    public <T> void delete(String action, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean useFullUrl) {
        if (useFullUrl) {
            String requestUrl = action;
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.delete(requestUrl, responseHandler);
        } else {
            delete(action, params, responseHandler);
        }
    }

    /**
     * Unlike the other get overloads, the action is used as is, without the base prefix or params.
     */
    public <T> void get(String action, AsyncHttpResponseHandler responseHandler) {
        mClient.get(action, responseHandler);
    }

    /**
     * The debug log shows the URL before params are appended.
     */
    public <T> void get(String action, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = getCompleteUrl(action);
        Log.d(TAG, "HTTP GET " + requestUrl);
        requestUrl = getUrlWithSlashedParams(requestUrl, params);
        mClient.get(requestUrl, responseHandler);
    }

    /**
     * Behaves the same as the overload that takes useFullUrl last; only the argument order
     * differs.
     */
    public <T> void get(boolean useFullUrl, String action, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (useFullUrl) {
            String requestUrl = action;
            Log.d(TAG, "HTTP GET " + requestUrl);
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.get(requestUrl, responseHandler);
        } else {
            String requestUrl = getCompleteUrl(action);
            Log.d(TAG, "HTTP GET " + requestUrl);
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.get(requestUrl, responseHandler);
        }
    }

    public <T> void get(String action, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean useFullUrl) {
        if (!useFullUrl) {
            String requestUrl = getCompleteUrl(action);
            Log.d(TAG, "HTTP GET " + requestUrl);
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.get(requestUrl, responseHandler);
        } else {
            String requestUrl = action;
            Log.d(TAG, "HTTP GET " + requestUrl);
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.get(requestUrl, responseHandler);
        }
    }

    /**
     * Either flag makes action the whole address; the base is prefixed only when both are false.
     */
    public <T> void get(String action, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean useFullUrl, boolean isExternal) {
        if (isExternal || useFullUrl) {
            String requestUrl = action;
            Log.d(TAG, "HTTP GET " + requestUrl);
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.get(requestUrl, responseHandler);
        } else {
            String requestUrl = getCompleteUrl(action);
            Log.d(TAG, "HTTP GET " + requestUrl);
            requestUrl = getUrlWithSlashedParams(requestUrl, params);
            mClient.get(requestUrl, responseHandler);
        }
    }

    /**
     * Null params leave the URL untouched. Otherwise the params are rendered as a query string,
     * the leading '?' is dropped, and the string is parsed back into decoded pairs. Each pair is
     * appended as name/value/, with values not encoded again. For example, base/list with id=5 and
     * page=0 becomes base/list/id/5.
     */
    private String getUrlWithSlashedParams(String url, RequestParams params) {
        if (params == null) {
            return url;
        }

        // Ensures the first segment starts after a separator.
        if (!url.endsWith("/")) {
            url += "/";
        }

        List<NameValuePair> pList = URLEncodedUtils.parse(AsyncHttpClient.getUrlWithQueryString(false, "", params).substring(1), StandardCharsets.UTF_8);

        StringBuilder requestUrl = new StringBuilder(url);
        for (NameValuePair pair : pList) {
            String name = pair.getName();
            String value = pair.getValue();

            // Values "0" and the literal "null" are omitted, so such a parameter can never be sent
            // with that value.
            if ("null".equals(value) || "0".equals(value)) {
                continue;
            }

            requestUrl.append(name);
            requestUrl.append("/");
            requestUrl.append(value);
            requestUrl.append("/");
        }
        String finalUrl = requestUrl.toString();
        // Drops the final slash; if every pair was skipped, this removes the slash added above, or
        // one the URL already ended with.
        return finalUrl.substring(0, finalUrl.length() - 1);
    }

}
