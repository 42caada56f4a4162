/*
 * A named list of video ids. list starts as an empty array, so getList is non-null when the key is
 * absent.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

/**
 * One ordering of a listing's videos: {"name":"newest","list":[12,7,3]}, the ids of the videos.
 */
public class VODListingAlternative {

    @SerializedName("name")
    private String name;

    @SerializedName("list")
    private int[] list = new int[0];

    public String getName() {
        return name;
    }

    public int[] getList() {
        return list;
    }
}
