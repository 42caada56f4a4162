/*
 * A loopj response handler that remembers how its request was made, so it can fire the same
 * request again with itself as the callback. The request maker is a static method whose last
 * parameter takes the handler; the setters let the maker and arguments be supplied after
 * construction.
 */
package co.quarevio.hometv.rest.response;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A response handler that keeps the static request-making method and its arguments, so the same
 * request can be sent again with this handler (APIRequest hands them over when it executes).
 */
public class RecyclingResponseHandler extends AsyncHttpResponseHandler {

    private static final String TAG = "RecyclingResponseHandler";

    /**
     * Runs the subclasses' background parsing.
     */
    protected Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * This handler, reachable by name from anonymous callbacks nested in a subclass.
     */
    protected final RecyclingResponseHandler handler = this;

    private Method mRequestMaker;
    private List<Object> mRequestArgs;

    public RecyclingResponseHandler(Method requestMaker, List<Object> requestArgs) {
        mRequestMaker = requestMaker;
        mRequestArgs = requestArgs;
    }

    public void setRequestMaker(Method requestMaker) {
        mRequestMaker = requestMaker;
    }

    public void setRequestArgs(List<Object> requestArgs) {
        mRequestArgs = requestArgs;
    }

    /**
     * Calls the request maker again with the same arguments followed by this handler. Returns
     * false when no request maker is known or the call fails.
     */
    public boolean resendRequest() {
        if (mRequestMaker == null) {
            Log.e(TAG, "Cannot resend: no request maker");
            return false;
        }
        // Copies into a fresh list so that appending this handler never changes the stored
        // arguments, which keeps repeated resends the same.
        List<Object> args = new ArrayList<Object>();
        if (mRequestArgs != null) {
            args.addAll(mRequestArgs);
        }
        args.add(this);
        try {
            // Null receiver because the maker is static. Stored arguments plus this handler must
            // match its parameters in count and type, e.g. two stored arguments for a maker taking
            // three; otherwise invoke throws and false is returned.
            mRequestMaker.invoke(null, args.toArray());
        } catch (Exception e) {
            Log.e(TAG, "Error while resending request: " + e);
            return false;
        }
        return true;
    }
}
