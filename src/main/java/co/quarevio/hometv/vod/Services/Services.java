/*
 * Builds and sends the HTTP requests for the video-on-demand catalog, purchases and ratings, all
 * through the shared static client mRestClient, which must be assigned before any request method
 * runs. Catalog URLs come from base URLs held in AppData, while purchase and rating URLs are
 * looked up by action name in the resource tables of IdentifyResponse.modules. Most responses are
 * routed through JSONHttpResponseMiddleware before reaching the caller's handler. A lazily built
 * Gson instance handles only fields annotated with @SerializedName.
 */
package co.quarevio.hometv.vod.Services;

import android.content.Context;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.resource;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;

public class Services {
    private static final String BASE_URL = "http://catalog.vendor.example/";
    public static final String TAG = "JSONmiddleware";
    /**
     * Shared by every request method and by subclasses; this class never assigns it.
     */
    protected static AsyncHttpClient mRestClient;

    public enum type
    {
        ;
    }

    private static Gson gson;
    private static Exclude ex = new Exclude();

    public static Gson getGson()
    {
        // Built on the first call and reused afterwards, so both exclusion strategies apply to
        // every caller.
        if (gson == null)
        {
            gson = new GsonBuilder()
                    .addDeserializationExclusionStrategy(ex)
                    .addSerializationExclusionStrategy(ex)
                    .create();
        }

        return gson;
    }

    public static String getBaseUrl() {
        return SpectarRestClient.getProductionApiUrl();
    }

    public static void getCategories(JsonHttpResponseHandler handler) {
        // With no base URL, the handler fails at once, with a null first argument and a message,
        // and no request is sent.
        if (AppData.getVodStructureBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }
        Log.d("URL_TEST", "CATEGORIES: " + AppData.getVodStructureBaseUrl());

        mRestClient.get(AppData.getVodStructureBaseUrl(), new JSONHttpResponseMiddleware(handler));
    }

    public static void getCategoryByID(int id, JsonHttpResponseHandler handler) {
        if (AppData.getVodSearchBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }
        // For id 42 this requests the search base URL followed by "/category_id/42".
        mRestClient.get(AppData.getVodSearchBaseUrl() + "/category_id/" + id, new JSONHttpResponseMiddleware(handler));
    }

    public static void getCategoryByUrl(String url, JsonHttpResponseHandler handler) {
        // The URL is only passed through AppData.parseUrl, with no null or empty check.
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }

    public static void getVideoByID(int id, JsonHttpResponseHandler handler) {
        Log.e(TAG,"getVideoByID id:" + id + " VOD search base URL: " + AppData.getVodSearchBaseUrl());
        if (AppData.getVodSearchBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }
        mRestClient.get(AppData.getVodSearchBaseUrl() + "/video_id/" + id, new JSONHttpResponseMiddleware(handler));
    }

    public static void getVideoByUrl(String url, JsonHttpResponseHandler handler) {
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }

    public static void getVODByUrl(String url, JsonHttpResponseHandler handler) {
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }

    public static void getVODByTitle(String url, JsonHttpResponseHandler handler) {
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }

    public static void getTransactions(JsonHttpResponseHandler handler) {
        String url = urlForServiceActionPurchase("transaction_log");
        // An empty URL means the identify data holds no matching purchase resource; the method
        // returns without calling the handler.
        if (url.isEmpty()) return;
        // Here the suffix is appended after parseUrl has processed the URL.
        mRestClient.get(AppData.parseUrl(url) + "/format/json", new JSONHttpResponseMiddleware(handler));
    }

    public static void getPurchasedList(JsonHttpResponseHandler handler) {
        String url = urlForServiceActionPurchase("list");
        if (url.isEmpty()) return;
        url = AppData.parseUrl(url) + "/format/json";
        // skip URLs that still contain unresolved placeholders
        if (url.contains("{") || url.contains("}")) return;
        mRestClient.get(url, new JSONHttpResponseMiddleware(handler));
    }

    public static void getRatedList(JsonHttpResponseHandler handler) {
        String url = urlForServiceActionRating("list");
        if (url.isEmpty()) return;

        mRestClient.get(AppData.parseUrl(url) + "/format/json", new JSONHttpResponseMiddleware(handler));
    }

    public static void purchaseContent(Context cnt, String code, JsonHttpResponseHandler handler) {
        String url = urlForServiceActionPurchase("create");
        if (url.isEmpty()) return;
        // Unlike getTransactions, the suffix is appended before parseUrl, so parseUrl processes
        // the whole URL.
        url += "/format/json";

        // For code "ABC" the body is {"request":{"offer_code":"ABC"}}.
        String params = "{\"request\":{\"offer_code\":\"" + code + "\"}}";
        StringEntity entity;

        try {
            entity = new StringEntity(params, "UTF-8");
        } catch (Exception ex) {
            return;
        }
        mRestClient.post(cnt, AppData.parseUrl(url), entity, "application/json;UTF-8", new JSONHttpResponseMiddleware(handler));
    }

    public static void getPurchaseOptionsByVideoID(int id, JsonHttpResponseHandler handler) {
        String url = urlForServiceActionPurchase("content_buy_options");
        if (url.isEmpty()) return;

        // For id 7 this gives the resource value followed by "/video_id/7/format/json", which is
        // then passed through parseUrl.
        url += "/video_id/" + id + "/format/json";
        Log.d("PURCHASE_VOD", AppData.parseUrl(url));
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }

    public static void rateVideo(Context cnt, int rateId, int videoId, AsyncHttpResponseHandler handler) {
        String url = urlForServiceActionRating("create");
        if (url.isEmpty()) return;
        StringEntity entity;
        url = url + "/format/json";
        // Both numbers are sent as JSON strings; videoId 12 and rateId 4 give
        // {"request":{"video_id":"12", "grade":"4"}}.
        String bodyVal = "{\"request\":{\"video_id\":\"" + videoId + "\", \"grade\":\"" + rateId + "\"}}";
        try {
            entity = new StringEntity(bodyVal, "UTF-8");
        } catch (Exception ex) {
            return;
        }
        // The caller's handler receives the raw response directly, without
        // JSONHttpResponseMiddleware.
        mRestClient.post(cnt, AppData.parseUrl(url), entity, "application/json;UTF-8", handler);
    }

    private static String getSessionIdAccessTokenParams() {
        // Produces a path fragment such as "/session_id/<id>/access_token/<token>" from the
        // current AppData values.
        return "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken;
    }

    private static void logParams(RequestParams params, String message) {
        Log.i("JSONmiddleware", message + ": " + params.toString());
    }

    /**
     * Returns "" when any level of the purchase module is null or no entry matches. Otherwise it
     * returns the value of the first resource whose name equals the action, ignoring case, so
     * "LIST" matches "list". Callers treat "" as "not available".
     */
    public static String urlForServiceActionPurchase(String action) {
        if (IdentifyResponse.modules == null) return "";
        if (IdentifyResponse.modules.purchaseResources == null) return "";
        if (IdentifyResponse.modules.purchaseResources.resources == null) return "";

        resource resources[] = IdentifyResponse.modules.purchaseResources.resources;
        for (resource resource : resources) {
            if (resource.resourceName.equalsIgnoreCase(action))
                return resource.resourceValue;
        }
        return "";
    }

    /**
     * Works the same way as urlForServiceActionPurchase, but searches the rating module's
     * resources.
     */
    public static String urlForServiceActionRating(String action) {
        if (IdentifyResponse.modules == null) return "";
        if (IdentifyResponse.modules.vodRatingResources == null) return "";
        if (IdentifyResponse.modules.vodRatingResources.resources == null) return "";
        if (IdentifyResponse.modules.vodRatingResources.resources == null) return "";

        resource[] resources = IdentifyResponse.modules.vodRatingResources.resources;
        for (resource resource : resources) {
            if (resource.resourceName.equalsIgnoreCase(action))
                return resource.resourceValue;
        }
        return "";
    }

    // only fields annotated with @SerializedName are (de)serialized
    static class Exclude implements ExclusionStrategy {
        /**
         * Whole classes are never excluded; filtering happens only per field.
         */
        public boolean shouldSkipClass(Class<?> arg0) {
            return false;
        }


        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(SerializedName.class) == null;
        }
    }
}
