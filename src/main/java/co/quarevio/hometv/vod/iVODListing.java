/*
 * Implemented by views that take a VODListing together with a click listener and a search flag.
 */
package co.quarevio.hometv.vod;

import android.view.View;

/**
 * A view that shows one VOD listing.
 */
public interface iVODListing {

    void setListing(VODListing listing, View.OnClickListener listener, boolean isSearch);

    /**
     * Keeps the shown listing's selection and scroll position before the view is reused.
     */
    void saveData();
}
