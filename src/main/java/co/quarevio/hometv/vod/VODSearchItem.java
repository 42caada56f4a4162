/*
 * An immutable iVODHolder built in code from a url and a name rather than parsed. Its type is
 * always SEARCH.
 */
package co.quarevio.hometv.vod;

/**
 * A title search, shown and loaded like a category: its url is the search listing.
 */
public class VODSearchItem extends iVODHolder {

    private final String url;
    private final String name;

    public VODSearchItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public VODType getType() {
        return VODType.SEARCH;
    }
}
