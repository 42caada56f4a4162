/*
 * Shows a horizontal, scrollbar-free strip of VOD categories, first the children of parent id 0.
 * setParentCategory swaps in another category's children and requests a relayout, and hasElements
 * reports whether the current set is non-empty.
 */
package co.quarevio.hometv.vod;

import android.content.Context;

import co.quarevio.hometv.adapter.VODCategoriesAdapter;

import org.lucasr.twowayview.TwoWayView;

public class VODHeader extends TwoWayView {

    private VODCategoriesAdapter adapter;

    public VODHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        setAdapter(adapter = new VODCategoriesAdapter(getContext(), VODData.getCategoriesByParentID(0)));
        setOrientation(TwoWayView.Orientation.HORIZONTAL);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setSelector(android.R.color.transparent);
    }

    public void setParentCategory(int id) {
        adapter.setCategories(VODData.getCategoriesByParentID(id));
        VODHeader.this.requestLayout();
    }

    public boolean hasElements() {

        return adapter != null && adapter.getCount() > 0;
    }
}
