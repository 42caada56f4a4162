/*
 * Models one VOD listing as deserialized by Gson: a named row with a display template and one or
 * more named alternatives, each an id list of videos. The listing holds no video objects itself;
 * getVideos resolves the chosen alternative's ids through the parent holder's VOD, so
 * setParentCategory must be called first. It also carries per-row UI state: selection, scroll
 * position and the alternative being shown.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.application.App;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VODListing implements Serializable {
    /**
     * The decision about which layout should be used to present listings from this VOD category,
     * will be made in base of display_template field.
     * Values:
     * unset/0: Decision between next options will be made basing on application settings.
     * 1: Pager
     * 2: Single - narrow
     * 3: Single-fat
     * 4: Double With Header
     * 5: Double Small
     * 6: Single - wide
     */

    public enum Type {
        PAGER(1), SINGLE_NARROW(2), SINGLE_FAT(3), DOUBLE_WITH_HEADER(4), DOUBLE_SMALL(5), SINGLE_WIDE(6);

        int id = 0;

        Type(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        /**
         * Returns the constant whose code equals val; any other value, including 0 for an unset
         * template, falls back to the flavor setting default_vod_catalog_listing, and to PAGER
         * when that setting is not "1" to "6". E.g. fromValue(9) with setting "3" gives
         * SINGLE_FAT.
         */
        public static Type fromValue(int val) {
            Type result = null;

            for (Type type : values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }

            //Jeigu neradom patikrinam pagal default konstanta.
            switch (App.getFlavorSetting("default_vod_catalog_listing")) {
                case "1":
                    result = PAGER;
                    break;
                case "2":
                    result = SINGLE_NARROW;
                    break;
                case "3":
                    result = SINGLE_FAT;
                    break;
                case "4":
                    result = DOUBLE_WITH_HEADER;
                    break;
                case "5":
                    result = DOUBLE_SMALL;
                    break;
                case "6":
                    result = SINGLE_WIDE;
                    break;
                default:
                    result = PAGER;
            }

            return result;
        }
    }

    public class DisplayTemplate {
        @SerializedName("type")
        public int type;

        @SerializedName("image_format")
        public String imageFormat;
    }

    @SerializedName("id")
    private int id = 0;
    @SerializedName("name")
    private String name = "";

    /**
     * Consulted by getType and setType only when displayTemplateIsObject is true; otherwise the
     * integer template field is used.
     */
    private DisplayTemplate displayTemplate;

    private boolean displayTemplateIsObject = false;

    @SerializedName("display_template")
    private int template = 0;

    @SerializedName("alternatives")
    private ArrayList<VODListingAlternative> alternatives = new ArrayList<>();

    private iVODHolder parentCategory;

    private String showingAlternative;

    /**
     * Remembered UI position of the row, read and written only through the accessors below.
     */
    private int selection = 0;
    private int scrollto = 0;

    public Type getType() {
        //1 - pager
        //2 - single narrow
        //3 - single fat

        if (displayTemplateIsObject) {
            return Type.fromValue(displayTemplate.type);
        } else
            return Type.fromValue(template);
    }

    public void setType(Type t) {
        if (displayTemplateIsObject) {
            displayTemplate.type = t.getValue();
        } else {
            template = t.getValue();
        }
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int s) {
        selection = s;
    }

    public int getScrollto() {
        return scrollto;
    }

    public void setScrollto(int s) {
        scrollto = s;
    }

    public void setParentCategory(iVODHolder category) {
        parentCategory = category;
    }

    public ArrayList<VODVideoItem> getVideos() {
        return getVideos(null);
    }

    public ArrayList<VODVideoItem> getVideos(String alternative) {
        // The first alternative is the default, so at least one must exist; a named alternative
        // replaces it, the last one wins when names repeat, and an unknown name keeps the default.
        int[] videos = alternatives.get(0).getList();

        if (alternative != null) {
            for (VODListingAlternative temp : alternatives) {
                if (alternative.equals(temp.getName()))
                    videos = temp.getList();
            }
        }

        // Resolution goes through the parent's VOD, which drops hidden and unknown ids.
        return parentCategory.getVOD().getVideos(videos);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<VODListingAlternative> getAlternatives() {
        return alternatives;
    }

    public String[] getAlternativesNames() {
        // Names keep alternative order, so index 0 matches the default used by getVideos.
        String[] result = new String[alternatives.size()];
        for (int i = 0; i < alternatives.size(); i++) {
            result[i] = alternatives.get(i).getName();
        }

        return result;
    }

    public String getShowingAlternative() {
        // Until an alternative is chosen, reports the first one, matching the default in
        // getVideos.
        if (null == showingAlternative) {
            return alternatives.get(0).getName();
        }

        return showingAlternative;
    }

    public void setShowingAlternative(String alternativeName) {
        this.showingAlternative = alternativeName;
    }
}
