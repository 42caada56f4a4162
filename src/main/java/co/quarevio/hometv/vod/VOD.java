/*
 * Holds a deserialized video-on-demand catalog of listings and the videos they reference by id,
 * and turns a listing's id array into visible video objects. Listings reach getVideos through
 * their parent holder, so setParentCategory must run before they resolve videos; resetData empties
 * both lists.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.utilities.ParentState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VOD implements Serializable {

    @SerializedName("video_listings")
    protected ArrayList<VODListing> listings;

    @SerializedName("videos")
    protected ArrayList<VODVideoItem> videos;

    /**
     * For each id in order, scans videos and keeps the first match unless it is HIDDEN; unmatched
     * ids are dropped, e.g. ids {7, 3} with video 3 hidden yields only video 7.
     */
    public ArrayList<VODVideoItem> getVideos(int[] ids) {

        ArrayList<VODVideoItem> list = new ArrayList<VODVideoItem>();

        for (int id : ids) {
            for (VODVideoItem tempItem : videos) {
                if (id == tempItem.getId()) {
                    if (tempItem.getParentState() != ParentState.HIDDEN)
                        list.add(tempItem);

                    // only the first video with a matching id is considered
                    break;
                }
            }
        }

        return list;
    }

    public ArrayList<VODListing> getListings() {
        ArrayList<VODListing> list = new ArrayList<>();

        for (VODListing listing : this.listings) {
            // Listings whose ids resolve to no visible video are left out.
            if (listing.getVideos().size() > 0)
                list.add(listing);
        }
        return list;
    }

    public void resetData() {
        if (listings != null) listings.clear();
        if (videos != null) videos.clear();
    }

    public boolean containsData() {
        return (listings != null && videos != null && listings.size() != 0 && videos.size() != 0);
    }

    public void setParentCategory(iVODHolder parentCategory) {
        for (VODListing listing : listings) {
            listing.setParentCategory(parentCategory);
        }
    }
}
