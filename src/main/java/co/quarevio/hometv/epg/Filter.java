/*
 * Holds one guide filter and keeps its active flag in app storage under "epg_filter_" plus its id.
 * A stored value wins; without one, the constructor derives the starting state from
 * profileFilters, or leaves it unsaved when that is null. setActive and setInactive write changes
 * through to storage.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.application.App;

/**
 * A programme category the guide can be filtered by. Whether it is active is kept in the app's
 * storage per filter id, so the choice survives restarts; a filter never set has no saved state.
 */
public class Filter {

    public static final int STATE_NOT_SAVED = -1;
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private static final String KEY_PREFIX = "epg_filter_";

    /** The profile's active filter ids from login ("1,3"); a filter with no saved state starts from them. */
    public static String profileFilters;

    private final int id;
    private final String name;
    private final String icon;
    private int state;

    public Filter(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        // Commas wrap both sides so only whole ids match: with profileFilters "1,3", id 3 finds
        // ",3," in ",1,3," and is active, while id 13 looks for ",13," and is inactive.
        this.state = App.getStorage().readInteger(KEY_PREFIX + id, profileFilters == null ? STATE_NOT_SAVED
                : ("," + profileFilters + ",").contains("," + id + ",") ? STATE_ACTIVE : STATE_INACTIVE);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * STATE_ACTIVE, STATE_INACTIVE or STATE_NOT_SAVED.
     */
    public int isActiveInt() {
        return state;
    }

    public boolean isActive() {
        return isActiveInt() == STATE_ACTIVE;
    }

    public void setActive() {
        setState(STATE_ACTIVE);
    }

    public void setInactive() {
        setState(STATE_INACTIVE);
    }

    private void setState(int newState) {
        // Writes only on a real change, so setting the same state again costs no storage write;
        // STATE_NOT_SAVED can be left but never set again.
        if (state != newState) {
            state = newState;
            App.getStorage().storeInteger(KEY_PREFIX + id, newState);
        }
    }

    /**
     * The icon as given when absolute, otherwise under the EPG images base URL; null without an
     * icon.
     */
    public String getFullIconURL() {
        if (icon == null || icon.isEmpty()) {
            return null;
        }
        if (icon.startsWith("http://") || icon.startsWith("https://") || AppData.epgImagesBaseUrl == null) {
            return icon;
        }
        // Adds a slash only when the icon lacks one: "a.png" becomes base + "/a.png", while
        // "/a.png" is appended as is.
        return AppData.epgImagesBaseUrl + (icon.startsWith("/") ? "" : "/") + icon;
    }
}
