package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.widget.base.VODCategoryView;

import java.util.ArrayList;

// Adapter that shows VOD categories
public class VODCategoriesAdapter extends BaseAdapter {

    private ArrayList<VODCategory> categories;
    private Context mContext;

    /**
     * Constructor for the adapter.
     *
     * @param context The context
     * @param categories The sub categories
     */
    public VODCategoriesAdapter(Context context, ArrayList<VODCategory> categories) {
        this.categories = categories;
        this.mContext = context;
    }

    /**
     * Set the sub categories, this will update previous categories
     * if there were any.
     *
     * @param categories The new categories
     * @return True if there are any categories
     */
    public boolean setCategories(ArrayList<VODCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
        // Returns false for both a null and an empty list, so the caller can hide the view when
        // there is nothing to show; the adapter still keeps the given reference.
        return !(categories == null || categories.size() == 0);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the view can be built before any categories arrive.
        if (categories == null) {
            return 0;
        }
        return categories.size();
    }

    @Override
    public VODCategory getItem(int i) {
        if (categories == null) {
            return null;
        }
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        if (categories == null) {
            return 0;
        }
        // The row id comes from the category's own id, not its position.
        return categories.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views are assumed to be VODCategoryView because this adapter only ever creates
        // that type.
        VODCategoryView categoryView = (VODCategoryView) view;

        if (categoryView == null) {
            categoryView = new VODCategoryView(mContext);
        }

        categoryView.setVODCategory(getItem(i));

        return categoryView;
    }
}
