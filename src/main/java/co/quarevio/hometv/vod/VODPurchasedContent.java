/*
 * Fetches the user's purchased VOD ids over REST and stores them, sorted, in VODData. A successful
 * response, as a string or a JSON object, is deserialized with Gson on a thread-pool AsyncTask;
 * the optional callback then gets true on the main thread, while a request failure reports false.
 */
package co.quarevio.hometv.vod;

import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.DataCallback;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VODPurchasedContent {

    @SerializedName("purchased_contents")
    private ArrayList<PurchasedContent> purchasedContents;

    /**
     * A missing key yields an empty array, which VODData treats as "nothing purchased".
     */
    public int[] getPurchasedContentsIDs() {
        if (purchasedContents == null) {
            return new int[0];
        }
        int[] ints = new int[purchasedContents.size()];
        for (int i = 0; i < purchasedContents.size(); i++) {
            ints[i] = purchasedContents.get(i).getId();
        }
        return ints;
    }

    public static void collect() {
        collect(null);
    }

    public static void collect(final DataCallback<Boolean> callback) {

        SpectarRestClient.VOD.getPurchasedList(new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
                // String responses are parsed to a JSON object and forwarded to the object
                // handler, so both success paths share one parse route.
                onSuccess(Utilities.getJsonObjectFromString(responseString));
            }

            @Override
            public void onSuccess(JSONObject response) {
                VODPurchasedContent.parseData(response, callback);
            }

            @Override
            public void onFailure(Throwable e, String r) {

                if (callback != null) {
                    callback.onDataObtained(false);
                }
            }
        });
    }

    public static void parseData(JSONObject data) {
        parseData(data, null);
    }

    public static void parseData(final JSONObject data, final DataCallback<Boolean> callback) {
        // A null, key-less or empty object is ignored: nothing is stored and the callback is never
        // called.
        if (data != null && data.names() != null && data.names().length() != 0) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the main thread; purchasedContents stays null until this
                    // assignment, so isVODPurchased keeps starting fetches meanwhile.
                    VODData.setPurchasedContents(Services.getGson().fromJson(data.toString(), VODPurchasedContent.class));
                    Log.d("purchased", "collected");
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (callback != null) {
                        callback.onDataObtained(true);
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Gson fills id from each element of the purchased_contents array; other fields are ignored.
     */
    class PurchasedContent {
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }
    }
}
