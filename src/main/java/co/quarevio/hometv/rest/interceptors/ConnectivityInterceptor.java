/*
 * OkHttp interceptor that fails each request before it is sent when Utilities.isNetworkAvailable
 * reports no network. Otherwise it passes a rebuilt, unchanged copy of the request down the chain.
 */
package co.quarevio.hometv.rest.interceptors;

import android.content.Context;

import co.quarevio.hometv.utilities.Utilities;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {
	 private static final String TAG = ConnectivityInterceptor.class.getSimpleName();

	    private Context mContext;

	    public ConnectivityInterceptor(Context context) {
	        mContext = context;
	    }

	    @Override
	    public Response intercept(Chain chain) throws IOException {

	        Request.Builder builder = chain.request().newBuilder();
	        // Throwing IOException here makes OkHttp report the call as failed without opening any
	        // connection.
	        if (!Utilities.isNetworkAvailable(mContext)) {
	            throw new IOException("No Internet Connection");
	        }

	        return chain.proceed(builder.build());
	    }
}
