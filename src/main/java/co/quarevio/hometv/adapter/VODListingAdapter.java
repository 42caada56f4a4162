package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.base.VODCellView;

// Adapter for listing of VODs
public class VODListingAdapter extends BaseAdapter {

    private final Context mContext;
    private VODListing mListing;
    private View.OnClickListener listener;

    private String alternativeName = null;

    /**
     * Constructor to initialize the Adapter.
     *
     * @param context Context
     * @param listing The listing to be listed
     */
    public VODListingAdapter(Context context, VODListing listing) {
        this.mContext = context;
        this.mListing = listing;
    }

    /**
     * Set the listing that should be displayed.
     *
     * @param listing The new listing
     */
    public void setListing(VODListing listing) {
        this.mListing = listing;
        notifyDataSetChanged();
    }

    /**
     * Set the alternative whose videos should be displayed.
     *
     * @param name Name of alternative
     */
    public void setAlternative(String name) {
        this.alternativeName = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Single layouts show one video per row.
        if (mListing.getType() == VODListing.Type.SINGLE_FAT ||
                mListing.getType() == VODListing.Type.SINGLE_NARROW) {
            return mListing.getVideos(alternativeName).size();
        }
        // The header row shows one video alone and the rows after it two each, so 4 videos give 3 rows.
        if (mListing.getType() == VODListing.Type.DOUBLE_WITH_HEADER) {
            return mListing.getVideos(alternativeName).size() / 2 + 1;
        }
        // Double layouts show two videos per row, rounded up, so 5 videos give 3 rows.
        return (int) Math.ceil(mListing.getVideos(alternativeName).size() / 2f);
    }

    @Override
    public Object getItem(int i) {
        // Not needed
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Not needed
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VODCellView row = (VODCellView) view;

        if (row == null) {
            row = new VODCellView(mContext, mListing.getType(), listener);
        }

        // With no videos for the chosen alternative the row is returned without items set, so a
        // recycled row keeps its old content.
        if (mListing.getVideos(alternativeName).size() == 0) {
            return row;
        }

        // Indices of the two items shown in a double row, clamped to the last item
        int leftIndex = Math.min(i*2, mListing.getVideos(alternativeName).size()-1);
        // With an odd count the last row's right index equals the left one, so 5 videos give
        // indices 4 and 4 in row 2.
        int rightIndex = Math.min((i*2)+1, mListing.getVideos(alternativeName).size()-1);

        switch (mListing.getType()) {
            case SINGLE_NARROW:
                row.setType(VODCellView.Type.NARROW);
                row.setVODItems(mListing.getVideos(alternativeName).get(i), null, mListing.getType());
                break;
            case SINGLE_FAT:
                row.setType(VODCellView.Type.FAT);
                row.setVODItems(mListing.getVideos(alternativeName).get(i), null, mListing.getType());
                break;
            case DOUBLE_SMALL:
                row.setType(VODCellView.Type.DOUBLE);
                row.setVODItems(mListing.getVideos(alternativeName).get(leftIndex), mListing.getVideos(alternativeName).get(rightIndex), mListing.getType());
                break;
            case DOUBLE_WITH_HEADER:
                // The first row shows video 0 alone as a wide header, so later rows are shifted
                // back by one item.
                if (i == 0) {
                    row.setType(VODCellView.Type.FAT);
                    row.setVODItems(mListing.getVideos(alternativeName).get(0), null, mListing.getType());
                } else {
                    // Row i shows videos 2i-1 and 2i, because video 0 was already used by the
                    // header row; with an even count the last row holds the last video alone.
                    leftIndex = Math.min((i*2)-1, mListing.getVideos(alternativeName).size()-1);
                    rightIndex = Math.min(i*2, mListing.getVideos(alternativeName).size()-1);
                    row.setType(VODCellView.Type.DOUBLE);
                    row.setVODItems(mListing.getVideos(alternativeName).get(leftIndex), mListing.getVideos(alternativeName).get(rightIndex), mListing.getType());
                }
                break;
        }

        return row;
    }

    /**
     * Register click listener for listing items.
     *
     * @param listener The listener to be called when a item is clicked
     */
    public void addOnItemClickListener(View.OnClickListener listener) {
        // Only one listener is kept; a new call replaces the previous one, and rows created
        // earlier keep the listener they were built with.
        this.listener = listener;
    }
}
