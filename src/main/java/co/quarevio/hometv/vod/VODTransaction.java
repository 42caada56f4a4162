/*
 * A Gson-mapped purchase record. Title, date and price are kept as the strings sent, and each is
 * null when its key is missing.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

/**
 * One purchase of the transaction log: {"title":"…","date":"…","price":"…"}.
 */
public class VODTransaction {

    @SerializedName("title")
    private String title;

    @SerializedName("date")
    private String date;

    @SerializedName("price")
    private String price;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }
}
