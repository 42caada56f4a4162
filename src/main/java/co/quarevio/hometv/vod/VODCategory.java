/*
 * A Gson-mapped category record exposed read-only through getters. Gson fills the private fields
 * by reflection, so a missing key leaves 0, false or null. As an iVODHolder it reports its name
 * and url, and its type is always CATEGORY.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

/**
 * A VOD catalogue category as the structure call lists it:
 * {"id":3,"parent_id":0,"name":"Movies","uriid":"movies","thumbnail":"URL","hidden_in_menu":false,"url":"URL"}.
 * parent_id 0 marks a top category.
 */
public class VODCategory extends iVODHolder {

    @SerializedName("id")
    private int id;

    /**
     * 0 when the key is absent, which is the same value that marks a top category.
     */
    @SerializedName("parent_id")
    private int parentId;

    @SerializedName("name")
    private String name;

    @SerializedName("uriid")
    private String uriid;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Read from hidden_in_menu, and false when that key is absent.
     */
    @SerializedName("hidden_in_menu")
    private boolean hiddenInMenu;

    @SerializedName("url")
    private String url;

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getUriid() {
        return uriid;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isHiddenInMenu() {
        return hiddenInMenu;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public VODType getType() {
        return VODType.CATEGORY;
    }
}
