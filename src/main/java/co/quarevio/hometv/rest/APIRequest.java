/*
 * Wraps a static request-making method, found by name through reflection, together with its
 * argument list and a response handler, and runs it on execute. If a caching service was attached
 * through cachedBy and holds a response, execute replays that response to the handler at once
 * instead of calling the method. Otherwise the method is invoked with the parameters from
 * withParams followed by the handler. cachedBy registers a second instance built from the same
 * Value holder objects for method and arguments, not copies of their contents.
 */
package co.quarevio.hometv.rest;

import android.util.Log;

import co.quarevio.hometv.cache.ResponseData;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.rest.response.RecyclingResponseHandler;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.utilities.Value;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This wrapper implements kind of a convenience command pattern.
 * When it's executed, the passed arguments and the response handler are passed
 * to a static request-making method, which performs the request.
 * Cached requests also implemented.
 * */
public final class APIRequest {
    private static final String TAG = "APIRequest";

    /**
     * Kept in Value holders so that the instance registered in cachedBy shares them with this one.
     */
    private Value<Method> mRequestMaker = new Value<Method>();
    private Value<List<Object>> mRequestArgs = new Value<List<Object>>();
    private RecyclingResponseHandler mResponseHandler;
    /**
     * When set, this handler is used in place of mResponseHandler, both for cache replay and as
     * the last invocation argument.
     */
    private AsyncHttpResponseHandler handleOnce;

    private SpectarDataService mCachingService;
    private Value<ResponseData> mCachedResponse;

    private String mURL;

    private APIRequest(Value<Method> requestMaker, Value<List<Object>> args, String url) {
        mRequestMaker = requestMaker;
        mRequestArgs = args;
        mURL = url;
        Log.d("URL_TEST", "BB " + mURL);

    }

    /**
     * Looks up the static method named requestAction on requestMaker through
     * Utilities.getStaticMethod.
     */
    private APIRequest(Class<?> requestMaker, String requestAction, String url) {
        mURL=url;
        mRequestMaker.set(Utilities.getStaticMethod(requestMaker, requestAction));
    }

    public static APIRequest forAction(Class<?> requestMaker, String requestAction, String url) {
        return new APIRequest(requestMaker, requestAction,url);
    }

    public void setResponseHandler(AsyncHttpResponseHandler handler) {
        handleOnce = handler;
    }

    public APIRequest withHandler(RecyclingResponseHandler handler) {
        mResponseHandler = handler;
        return this;
    }

    public APIRequest withParams(Object... args) {
        mRequestArgs.set(new ArrayList<Object>(Arrays.asList(args)));
        return this;
    }

    /**
     * A null service leaves the request uncached. Minutes become milliseconds in int arithmetic,
     * e.g. 5 gives 300000; the product fits in an int only up to 35791 minutes.
     */
    public APIRequest cachedBy(SpectarDataService service, int minutes) {
        if (service == null) {
            return this;
        }
        mCachingService = service;
        mCachedResponse = mCachingService.registerRequest(new APIRequest(mRequestMaker, mRequestArgs, mURL), minutes * 60 * 1000);
        return this;
    }

    public boolean execute() {

        // When this check fails, execute returns false before any cache or network work.
        if (!Utilities.eachNotNull(mRequestMaker, mRequestArgs)) {
            return false;
        }

        // A cached response short-circuits the network call entirely; the handler is invoked
        // synchronously here, so a handler must be set before execute when caching is used;
        // handleOnce, when set, takes precedence over mResponseHandler.
        if (mCachingService != null && mCachedResponse != null && !mCachedResponse.isNull()) {
            ResponseData response = mCachedResponse.get().deepClone();
            // Current time in seconds, compared with response.timestamp; dividing by 60 gives
            // minutes, so a 90 second gap logs as 1.50 min.
            long now = System.currentTimeMillis() / 1000L;

            Log.d(TAG, "Request is responded from response cache. (delta = " + String.format("%.2f", ((now - response.timestamp) / 60f)) + " min.)");

            AsyncHttpResponseHandler handler = handleOnce != null ? handleOnce : mResponseHandler;
            // A valid cached response goes to onSuccess with its stored status, headers and
            // content; otherwise onFailure gets the stored error.
            if (response.isValid()) {
                handler.onSuccess(response.statusCode, response.headers, response.content);
            } else {
                handler.onFailure(response.error, response.content);
            }

            return true;
        }

        // The recycling handler is given the method and arguments of this request.
        if(mResponseHandler!= null){
            mResponseHandler.setRequestMaker(mRequestMaker.get());
            mResponseHandler.setRequestArgs(mRequestArgs.get());
        }

        // The handler is appended after the parameters, so the static method's last parameter must
        // accept it.
        List<Object> args = new ArrayList<Object>() {{
            addAll(mRequestArgs.get());
            if (handleOnce != null) {
                add(handleOnce);
            } else {
                add(mResponseHandler);
            }
        }};

        try {
            // The receiver is null because the method is static. Any exception, including an
            // argument count that does not match, is logged and gives false; true only means the
            // method was invoked.
            mRequestMaker.get().invoke(null, Utilities.spreadList(args, Object.class));
        } catch (Exception e) {
            Log.e(TAG, "Error while invoking request maker: " + e);
            return false;
        }

        return true;
    }

    public String getUrl() {
        return mURL;
    }
}
