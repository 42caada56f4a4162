/*
 * A vertical LinearLayout built in code: a header of two single-line labels over a horizontal
 * TwoWayView fed by the adapter passed in. setListing fills the labels and adapter from a
 * VODListing and scrolls to its saved position, and saveData writes the first visible position
 * back. Picking an alternative in the popup updates the listing, the label and the adapter
 * together and restarts at the first video. The listing is held so that these later calls can
 * reach it.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.adapter.VODListingAdapter;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.iVODListing;

import org.lucasr.twowayview.TwoWayView;

/**
 * Row form of a VOD listing: its name over a horizontal strip of the videos of the alternative
 * being shown. With more than one alternative, the alternative's name opens a menu to switch.
 * saveData keeps the strip's scroll position in the listing, and setListing comes back to it.
 */
public class VODListingView extends LinearLayout implements iVODListing {

    /**
     * Handed in and kept for the view's lifetime; every setListing reuses it rather than making a
     * new one.
     */
    private final VODListingAdapter adapter;
    private final TwoWayView list;
    private final TextView name;
    private final TextView alternative;
    private VODListing listing;

    public VODListingView(Context context, VODListingAdapter adapter) {
        super(context);
        this.adapter = adapter;
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        name = newLabel(context);
        header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        alternative = newLabel(context);
        alternative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlternatives();
            }
        });
        header.addView(alternative, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        list = new TwoWayView(context);
        list.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        list.setHorizontalScrollBarEnabled(false);
        list.setOverScrollMode(OVER_SCROLL_NEVER);
        list.setSelector(android.R.color.transparent);
        // Zero height with weight 1 lets the strip take all the height the header leaves.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        // 8 dp in pixels, halved vertically: on a 2x screen that is 16 px at the sides and 8 px at
        // the top and bottom.
        label.setPadding(padding, padding / 2, padding, padding / 2);
        return label;
    }

    @Override
    public void setListing(VODListing listing, OnClickListener listener, boolean isSearch) {
        this.listing = listing;

        if (isSearch) {
            // Search rows put the localized prefix before the listing's name and, when a term was
            // searched, the localized suffix and VODActivity's term after it.
            String text = L10N.getTarget("messages/lbl_search_results_a", "Search results from") + " " + listing.getName();
            if (!TextUtils.isEmpty(VODActivity.searchTerm)) {
                text = text + ' ' + L10N.getTarget("messages/lbl_search_results_b", " for:") + ' ' + VODActivity.searchTerm;
            }
            name.setText(text);
        } else {
            name.setText(listing.getName());
        }

        // A listing with no alternatives list, or with only one alternative, hides the switcher.
        if (listing.getAlternatives() != null && listing.getAlternatives().size() > 1) {
            alternative.setText(listing.getShowingAlternative());
            alternative.setVisibility(VISIBLE);
        } else {
            alternative.setVisibility(GONE);
        }

        // The cells take the click listener when they are made, so it goes to the adapter first.
        adapter.addOnItemClickListener(listener);
        adapter.setListing(listing);
        adapter.setAlternative(listing.getShowingAlternative());
        // The adapter is set on the strip only the first time; later listings reach the strip
        // through the adapter's setters.
        if (list.getAdapter() != adapter) {
            list.setAdapter(adapter);
        }
        // Returns to the index saveData stored in the listing.
        list.setSelection(listing.getScrollto());
    }

    @Override
    public void saveData() {
        if (listing == null) {
            return;
        }
        // Only the first visible index is kept, not the pixel offset, so the strip comes back
        // aligned to that video.
        listing.setScrollto(list.getFirstVisiblePosition());
    }

    private void showAlternatives() {
        if (listing == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), alternative);
        // Each menu item's id and order are its index in this array, and the click handler reads
        // this same array, so ids map to the names shown.
        final String[] names = listing.getAlternativesNames();
        for (int i = 0; i < names.length; i++) {
            menu.getMenu().add(Menu.NONE, i, i, names[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String chosen = names[item.getItemId()];
                // A new alternative starts at its first video: the saved scroll is reset as well
                // as the strip's selection.
                listing.setShowingAlternative(chosen);
                listing.setScrollto(0);
                alternative.setText(chosen);
                adapter.setAlternative(chosen);
                list.setSelection(0);
                return true;
            }
        });
        menu.show();
    }
}
