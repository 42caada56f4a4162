/*
 * Backs a filterable suggestion list of programmes by keeping the full list given at construction
 * and a shown list that filtering replaces. A search keeps items whose title contains the input,
 * ignoring case, and builds them into a new list from the full one. Empty or null input restores
 * the full list. Publishing swaps the shown list and notifies observers, so getCount, getItem and
 * getView then read the new list.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammesSuggestionAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "ProgrammesSuggestionAda";

    Context mCtx;
    /**
     * List currently shown, and the one every accessor reads.
     */
    SafeList<ProgrammeItem> mProgrammes;
    /**
     * Unfiltered source; both fields refer to the same list until the first filter result is
     * published.
     */
    SafeList<ProgrammeItem> mAllProgrammes;

    /**
     * After a search this returns the filtered list, not the full one.
     */
    public SafeList<ProgrammeItem> getmProgrammes() {
        return mProgrammes;
    }

    public ProgrammesSuggestionAdapter(Context mCtx, SafeList<ProgrammeItem> programmes) {
        Log.e(TAG, "Constructor programmes: " + programmes);
        this.mCtx = mCtx;
        mProgrammes = programmes;
        mAllProgrammes = programmes;
    }



    @Override
    public int getCount() {
        Log.e(TAG, "getCount");
        if (mProgrammes != null) {
            return mProgrammes.size();
        } else {
            return 0;
        }
    }

    @Override
    public ProgrammeItem getItem(int pos) {
        Log.e(TAG, "getItem:" + pos);
        if (mProgrammes != null) {
            return mProgrammes.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        View rowView = LayoutInflater.from(mCtx).inflate(R.layout.programme_suggestion_list_item, parent, false);
        ImageView imgProgrammeImage = (ImageView) rowView.findViewById(R.id.imgProgrammeImage);
        TextView txtProgrammeTitle = (TextView) rowView.findViewById(R.id.txtProgrammeTitle);
        TextView txtProgrammeStart = (TextView) rowView.findViewById(R.id.txtProgrammeStart);
        TextView txtProgrammeCategory = (TextView) rowView.findViewById(R.id.txtProgrammeCategory);

        ProgrammeItem item = getItem(position);

        int width = imgProgrammeImage.getLayoutParams().width;
        String imgUrl = item.getImageUri();
        // Height keeps a 1136:640 ratio to the layout width, truncated to int. For example, width
        // 568 gives 640*568/1136 = 320.
        imgUrl += "/tasks/thumbnail_crop/width/" + width + "/height/" + (int)(640 *width / 1136f);
        Log.e(TAG, "imageUri: " + imgUrl);
        if (imgProgrammeImage != null) {
            UrlImageViewHelper.setUrlDrawable(imgProgrammeImage, imgUrl);
        }

        txtProgrammeTitle.setText(item.title);
        // Day and month followed by the 24-hour time.
        String startTime = Utilities.formatTime(item.start, "dd.MM. HH:mm");
        Log.e(TAG, "Start time formated: " + startTime);
        txtProgrammeStart.setText(startTime);
        txtProgrammeCategory.setText(item.categoryName);


        Log.e(TAG, "getView: " + rowView);



        return rowView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence input) {
                Log.e(TAG, "Performing Search for input: " + input);
                Log.e(TAG, "mProgrammes: " + mProgrammes);
                FilterResults results = new Filter.FilterResults();
                if (input == null || input.length() == 0) {
                    Log.e(TAG, "Input is null or empty");
                    // The full list itself is handed back, not a copy.
                    results.values = mAllProgrammes;
                    results.count = mAllProgrammes.size();
                }
                else {
                    SafeList<ProgrammeItem> searchRes = new SafeList<>();
                    for (ProgrammeItem item : mAllProgrammes) {
                        Log.e(TAG, "Looking at: " + item.title.toLowerCase() );
                        // Both sides are lower-cased, so input "ew" matches the title "News".
                        if(item.title.toLowerCase().contains(input.toString().toLowerCase())) {
                            Log.e(TAG, "Found: " + item.id + " " + item.title );
                            searchRes.add(item);
                        }
                    }
                    results.count = searchRes.size();
                    results.values = searchRes;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                Log.e(TAG, "Publishing results: " + (SafeList<ProgrammeItem>)filterResults.values );
                // Replacing the reference and then notifying is what makes the list redraw from
                // the new results.
                mProgrammes = (SafeList<ProgrammeItem>) filterResults.values;
                Log.e(TAG, "After publishing mProgrammes: " + mProgrammes );
                notifyDataSetChanged();
            }
        };
    }
}
