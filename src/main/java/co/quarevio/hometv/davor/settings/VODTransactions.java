/*
 * Shows the user's video-on-demand purchases in a list. collectTransactions asks the REST client
 * for transactions and turns the JSON "transactions" array into VODTransaction objects with Gson.
 * It stores them in a static list that every instance shares, and the adapter reads that list for
 * its count and rows. onCreateView starts the request and installs a fresh adapter when it
 * succeeds. It also installs one at once when an earlier load already filled the list.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VODTransaction;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VOD transactions fragment
 */
public class VODTransactions extends Fragment{

    private View v;
    /**
     * Static, so results outlive the fragment and show at once on the next visit; each successful
     * load replaces the whole list.
     */
    private static ArrayList<VODTransaction> transactions;
    private TransactionAdapter adapter;
    private ListView list;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if(container == null)
            return null;

        v = inflater.inflate(R.layout.transactions_layout, container, false);

        if(v == null)
            return v;

        list = (ListView) v.findViewById(R.id.transactions_list);
        // A list loaded before is shown at once; each visit loads it again and shows it when it
        // arrives.
        collectTransactions(new BaseActivity.PopupCallback() {
            @Override
            public void onSuccess() {
                adapter = new TransactionAdapter();
                list.setAdapter(adapter);
            }

            @Override
            public void onFailure() {
            }
        });
        if(transactions != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    adapter = new TransactionAdapter();
                    list.setAdapter(adapter);
                }
            });

        }
        return v;
    }

    class TransactionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The list is null before the first successful load, which yields an empty list view.
            return transactions == null ? 0 : transactions.size();
        }

        @Override
        public VODTransaction getItem(int position) {
            if(transactions == null || transactions.size() == 0) return null;
            return transactions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a new TransactionView is built only when the list has no old
                // view to reuse.
                convertView = new TransactionView(getActivity());
            }
            VODTransaction transaction = getItem(position);
            if(transaction == null) return convertView;
            ((TransactionView) convertView).setTransaction(transaction);
            return convertView;
        }
    }

    class TransactionView extends FrameLayout {
        private TextView date;
        private TextView name;
        private TextView price;

        public TransactionView(Context context) {
            super(context);
            init();
        }

        private void init() {
            // Inflates the row layout with this view as its parent, so the text views found next
            // are its children.
            LayoutInflater.from(getContext()).inflate(R.layout.transaction_item,this);
            name = (TextView) findViewById(R.id.transaction_name);
            date = (TextView) findViewById(R.id.transaction_date);
            price = (TextView) findViewById(R.id.transaction_price);
        }
        public void setTransaction(VODTransaction txn) {
            name.setText(txn.getTitle());
            date.setText(txn.getDate());
            price.setText(txn.getPrice());
        }
    }

    public static void collectTransactions(final BaseActivity.PopupCallback callback) {
        SpectarRestClient.VOD.getTransactions(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // String bodies are parsed and passed to the JSONObject overload.
                onSuccess(Utilities.getJsonObjectFromString(response));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A null body or a missing transactions array returns without changing the list or
                // calling the callback.
                if(response == null) return;
                JSONArray array = response.optJSONArray("transactions");
                if(array == null) return;
                transactions = (ArrayList<VODTransaction>) Services.getGson()
                        .fromJson(array.toString(),
                                new TypeToken<ArrayList<VODTransaction>>(){}.getType());
                if(callback != null)
                    callback.onSuccess();

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Failures are only logged with the error body; the callback's onFailure is not
                // called.
                String msg = "Error on get transactions!";
                msg += " Message: " + errorResponse;
                Logger.e("VODTransactions", msg);
            }
        });
    }
}
