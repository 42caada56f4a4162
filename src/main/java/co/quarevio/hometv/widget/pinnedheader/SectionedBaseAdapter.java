/*
 * Flattens sections into one list for a ListView, where each section takes one header row followed
 * by its items. Every position-based BaseAdapter call is translated into a section and an
 * in-section index by a linear scan. Subclasses supply the counts, items, ids and the two kinds of
 * views; headers get their own view type and are disabled.
 */
package co.quarevio.hometv.widget.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a list split into sections: each section is a header row followed by its items.
 * Subclasses give the sections and their items; list positions are mapped to them here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // Each section adds one row for its header, so sections of 2 and 3 items give 7 rows.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    /**
     * The item at a list position; null for a section header.
     */
    @Override
    public final Object getItem(int position) {
        int[] sectionAndPosition = locate(position);
        // A header row, or a position past the end, has no item.
        if (sectionAndPosition == null || sectionAndPosition[1] < 0) {
            return null;
        }
        return getItem(sectionAndPosition[0], sectionAndPosition[1]);
    }

    @Override
    public final long getItemId(int position) {
        int[] sectionAndPosition = locate(position);
        if (sectionAndPosition == null || sectionAndPosition[1] < 0) {
            return -1;
        }
        return getItemId(sectionAndPosition[0], sectionAndPosition[1]);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionAndPosition = locate(position);
        // A negative in-section index marks the header row.
        if (sectionAndPosition[1] < 0) {
            return getSectionHeaderView(sectionAndPosition[0], convertView, parent);
        }
        return getItemView(sectionAndPosition[0], sectionAndPosition[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int[] sectionAndPosition = locate(position);
        // A position past the end counts as an item here.
        return sectionAndPosition != null && sectionAndPosition[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Headers are not clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false for the ListView to ask isEnabled row by row, which keeps headers from
        // being selected or clicked.
        return false;
    }

    /**
     * {section, position in section} of a list position, position -1 for the section header;
     * null past the end.
     */
    private int[] locate(int position) {
        // With sections of 2 and 3 items, section 0 spans rows 0 to 2 and section 1 spans rows 3
        // to 6. Position 4 gives {1, 0}; position 3 gives {1, -1}, the header.
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // Every call rescans from the first section, so one lookup takes time linear in the
            // number of sections.
            int end = start + getCountForSection(section) + 1;
            if (position < end) {
                return new int[] { section, position - start - 1 };
            }
            start = end;
        }
        return null;
    }
}
