/*
 * Feeds a list of programme suggestions into an AdapterView. Each row shows the thumbnail, title,
 * start time and category of one ProgrammeItem from the SafeList passed to the constructor.
 * getCount and getItem treat a null list as empty, and getView inflates a fresh row on every call
 * instead of reusing convertView.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class SelectedProgrammeAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes the caller makes to this SafeList appear once the AdapterView
     * asks for rows again.
     */
    SafeList<ProgrammeItem> mProgrammes;
    public SafeList<ProgrammeItem> getmProgrammes() {
        return mProgrammes;
    }

    Context mCtx;
    private static final String TAG = "SelectedProgrammeAdaptr";

    public SelectedProgrammeAdapter(Context context, SafeList<ProgrammeItem> programmes) {
        Log.e(TAG, "SelectedProgrammeAdapter Constructor programmes: " + programmes );
        mCtx =context;
        mProgrammes = programmes;

    }

    @Override
    public int getCount() {
        Log.e(TAG, "getCount");

        if(mProgrammes != null)
            return mProgrammes.size();
        else
            return 0;
    }

    @Override
    public ProgrammeItem getItem(int position) {
        Log.e(TAG, "getItem:" + position );

        if(mProgrammes != null)
            return mProgrammes.get(position);
        else
            return null;


    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void removeProgramme(ProgrammeItem itemToRemove) {
        getmProgrammes().size();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.programme_suggestion_list_item, parent, false);

        ImageView imgProgrammeImage = (ImageView)view.findViewById(R.id.imgProgrammeImage);
        TextView txtProgrammeTitle = (TextView)view.findViewById(R.id.txtProgrammeTitle);
        TextView txtProgrammeStart = (TextView)view.findViewById(R.id.txtProgrammeStart);
        TextView txtProgrammeCategory = (TextView)view.findViewById(R.id.txtProgrammeCategory);

        ProgrammeItem selectedProgramme = getItem(position);

        // The thumbnail uses a 16:9 shape: 200 / 1.7777 = 112.5, which is truncated to 112 in the
        // URL.
        final int reqWidth = 200;   // Create thumbnail of this size
        double height = reqWidth / (1.7777f);;
        String imageUri = selectedProgramme.getImageUri() + "/tasks/thumbnail_crop/width/"
                + reqWidth + "/height/" + (int)height;
        Log.e(TAG, "imageUri: " + imageUri);

        // A layout without imgProgrammeImage simply skips the thumbnail download.
        if(imgProgrammeImage != null)
            UrlImageViewHelper.setUrlDrawable(imgProgrammeImage, imageUri);

        txtProgrammeTitle.setText(selectedProgramme.title);
        // start is passed to formatTime as ProgrammeItem stores it and is shown as day.month.
        // followed by hour:minute.
        String startString = Utilities.formatTime(selectedProgramme.start, "dd.MM. HH:mm");
        Log.e(TAG, "Start time formated: " + startString);
        txtProgrammeStart.setText(startString);
        txtProgrammeCategory.setText(selectedProgramme.categoryName);

        Log.e(TAG, "getView: " + view);
        return view;
    }

    class ViewHolder {
        ImageView imgProgrammeImage;
        TextView txtProgrammeTitle;
        TextView txtProgrammeStart;
        TextView txtProgrammeCategory;
    }
}
