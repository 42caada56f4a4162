/*
 * Base adapter that serves positions straight from a List: the count is the list size, an item is
 * the element at that position, and the id is the position itself. Subclasses supply getView.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of items; subclasses make the views.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mItems;

    public ItemAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list reads as zero items.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
