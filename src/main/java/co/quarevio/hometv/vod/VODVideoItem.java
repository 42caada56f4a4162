/*
 * Models one video-on-demand title as Gson deserializes it, with nested holder classes for titles,
 * images, credits, tags, parental rating, properties and playable assets. Accessors turn the raw
 * fields into display values: summaries without HTML, run times in minutes, ratings as integers,
 * and image URLs built from the item ID. Playback URLs depend on shared AppData state. isAvailable
 * consults VODData once per item when payments are on, getVideoUrl then picks the full movie or
 * the preview, and VideoAsset.getUrl fills the streaming token and delivery method placeholders at
 * call time. Credit and Tag are browseable holders that report their own VODType.
 */
package co.quarevio.hometv.vod;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;

import com.facebook.share.model.ShareLinkContent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VODVideoItem extends iVODHolder {


    // Holders ---------------------------------------------------------------------------------------------------------------------------------------------

    public class Title implements Serializable {
        @SerializedName("title_brief")
        private String titleBrief;
        @SerializedName("title_medium")
        private String titleMedium;
        @SerializedName("title_long")
        private String titleLong;
        @SerializedName("summary_short")
        private String summaryShort;
        @SerializedName("summary_medium")
        private String summaryMedium;
        @SerializedName("summary_long")
        private String summaryLong;

        public String getTitle() {
            return titleLong;
        }

        /**
         * Falls back from the long summary to the medium one and then the short one, skipping null
         * or empty values, and returns an empty string when none is set, so getSummary never
         * receives null from here.
         */
        public String getSummary() {
            if (summaryLong != null && !TextUtils.isEmpty(summaryLong))
                return summaryLong;
            else if (summaryMedium != null && !TextUtils.isEmpty(summaryMedium))
                return summaryMedium;
            else if (summaryShort != null && !TextUtils.isEmpty(summaryShort))
                return summaryShort;
            else
                return "";
        }

        public String getSummaryShort() {
            return summaryShort;
        }
    } // TITLE

    public class Image implements Serializable {
        @SerializedName("url")
        private String url;

        public Image() {
            url = "";
        }

        public String getUrl() {
            return url;
        }
    } // IMAGE

    public class Images implements Serializable {
        @SerializedName("thumbnail")
        private Image thumbnail;
        @SerializedName("poster")
        private Image poster;
        @SerializedName("box-cover")
        private Image boxCover;

        public String getBoxCover() {
            return boxCover.getUrl();
        }

        public String getPoster() {
            return poster.getUrl();
        }

        public String getThumbnail() {
            return thumbnail.getUrl();
        }
    } // IMAGES

    /**
     * A credited entry that can itself be browsed as a holder of type CREDIT.
     */
    public class Credit extends iVODHolder {
        @SerializedName("name")
        private String name;
        @SerializedName("id")
        private int id;
        @SerializedName("url")
        private String url;

        public Credit(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public VODType getType() {
            return VODType.CREDIT;
        }

        @Override
        public String getUrl() {
            return url;
        }
    } // CREDIT

    /**
     * Used for both the tags and genres lists in Properties, and every instance reports the GENRE
     * type.
     */
    public class Tag extends iVODHolder {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;

        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public VODType getType() {
            return VODType.GENRE;
        }

        @Override
        public String getUrl() {
            return url;
        }
    } // TAG

    public class ParentalControl implements Serializable {
        @SerializedName("system")
        private String system;
        @SerializedName("rating")
        private String rating;

        public String getSystem() {
            return system;
        }

        public String getRating() {
            // Falls back to the rating system name when no rating value was sent.
            return rating != null ? rating : getSystem();
        }

        /**
         * Drops the last character before parsing, so "12+" gives 12. A null, single-character or
         * non-numeric rating leaves the result at 0 because the exception is swallowed.
         */
        public int getRatingInt() {
            int rat = 0;
            try {
                if (rating != null) {
                    rat = Integer.parseInt(rating.substring(0, rating.length() - 1));
                }
            }
            catch (Exception ex) { }

            return rat;
        }
    } // PARENTAL CONTROL

    public class Properties implements Serializable {
        @SerializedName("tags")
        private ArrayList<Tag> tags;
        @SerializedName("genres")
        private ArrayList<Tag> genres;
        @SerializedName("year")
        private String year;
        @SerializedName("display_run_time")
        private String displayRunTime;
        @SerializedName("show_type")
        private String showType;
        @SerializedName("country_of_origin")
        private String countryOfOrigin;

        public String getShowType() {
            return showType;
        }

        public ArrayList<Tag> getGenres() {
            return genres;
        }

        /**
         * Converts an H:M:S string to whole minutes followed by the localized unit label, so
         * "1:35:20" gives 95 and the label, and the seconds are dropped. Null, and any string of
         * another shape, is returned unchanged.
         */
        public String getDisplayRunTime() {
            if (displayRunTime == null)
                return displayRunTime;

            Pattern pattern = Pattern.compile("(\\d+):(\\d+):(\\d+)");
            Matcher matcher = pattern.matcher(displayRunTime);

            if (matcher.matches()) {
                int hours = Integer.parseInt(matcher.group(1));
                int minutes = Integer.parseInt(matcher.group(2));
                int seconds = Integer.parseInt(matcher.group(3));

                minutes += hours * 60;
                return minutes + " " + L10N.getTarget("settings_user/lbl_time_unit");
            }

            return displayRunTime;
        }

        public String getYear() {
            return year;
        }

        public String getCountryOfOrigin() {
            return countryOfOrigin;
        }

        public ArrayList<Tag> getTags() {
            return tags;
        }
    } // PROPERTIES

    public class Credits implements Serializable {
        @SerializedName("directors")
        private ArrayList<Credit> directors;
        @SerializedName("writers")
        private ArrayList<Credit> writers;
        @SerializedName("recording_artists")
        private ArrayList<Credit> recording_artists;
        @SerializedName("producers")
        private ArrayList<Credit> producers;
        @SerializedName("studio_display")
        private ArrayList<Credit> studio_display;
        @SerializedName("actors")
        private ArrayList<Credit> actors;
        @SerializedName("author")
        private ArrayList<Credit> authors;
        @SerializedName("editor")
        private ArrayList<Credit> editors;

        /**
         * Has no SerializedName annotation. It is created lazily as one empty list, which each
         * getter below returns when its own list is missing or empty.
         */
        private ArrayList<Credit> credits;

        /**
         * Returns the same list instance on every call, so anything added to it would appear in
         * every fallback result below.
         */
        public ArrayList<Credit> getCredits() {
            if (credits != null)
                return credits;

            credits = new ArrayList<>();
            return credits;
        }

        /**
         * Falls back to the shared list from getCredits instead of null, so callers can iterate
         * any credit category without a null check; the getters below follow the same pattern.
         */
        public ArrayList<Credit> getActors() {
            if (actors != null && actors.size() > 0)
                return actors;
            else
                return getCredits();
        }

        public ArrayList<Credit> getWriters() {
            if (writers != null && writers.size() > 0)
                return writers;
            else
                return getCredits();
        }

        public ArrayList<Credit> getDirectors() {
            if (directors != null && directors.size() > 0)
                return directors;
            else
                return getCredits();
        }

        public ArrayList<Credit> getProducers() {
            if (producers != null && producers.size() > 0)
                return producers;
            else
                return getCredits();
        }

        public ArrayList<Credit> getRecordingArtists() {
            if (recording_artists != null && recording_artists.size() > 0)
                return recording_artists;
            else
                return getCredits();
        }

        public ArrayList<Credit> getStudioDisplay() {
            if (studio_display != null && studio_display.size() > 0)
                return studio_display;
            else
                return getCredits();
        }

        public ArrayList<Credit> getAuthors() {
            if (authors != null && authors.size() > 0)
                return authors;
            else
                return getCredits();
        }

        public ArrayList<Credit> getEditors() {
            if (editors != null && editors.size() > 0)
                return editors;
            else
                return getCredits();
        }
    } // CREDITS

    public class VideoAssets implements Serializable {
        @SerializedName("movie")
        private ArrayList<VideoAsset> movie;
        @SerializedName("preview")
        private ArrayList<VideoAsset> preview;
        @SerializedName("barker")
        private ArrayList<VideoAsset> barker;

        /**
         * Only the first asset of each kind is used, and a missing or empty array gives null.
         */
        public VideoAsset getMovie() {
            if (movie != null && movie.size() > 0)
                return movie.get(0);

            return null;
        }

        public VideoAsset getPreview() {
            if (preview != null && preview.size() > 0)
                return preview.get(0);

            return null;
        }

        public VideoAsset getBarker() {
            if (barker != null && barker.size() > 0)
                return barker.get(0);

            return null;
        }
    }

    public class VideoAsset implements Serializable {
        @SerializedName("closed_captioning")
        private boolean closedCaptioning;
        /**
         * Holds the value of the JSON name key, which getDuration returns as it is.
         */
        @SerializedName("name")
        private String duration;
        @SerializedName("url")
        private String url;

        /**
         * Replaces {TOKEN} with the current streaming token on each call. It also replaces {DM}
         * with the delivery method when both are present. The stored URL is left untouched. If url
         * or the token is null, String.replace throws and the raw url is returned instead.
         */
        public String getUrl() {
            try {
                String res = url.replace("{TOKEN}", AppData.streamingToken);

                if (res.contains("{DM}") && AppData.deliveryMethod != null)
                    return res.replace("{DM}", AppData.deliveryMethod);

                return res;
            }
            catch (Exception ex) {
                return url;
            }
        }

        public String getDuration() {
            return duration;
        }

        public boolean isClosedCaptioning() {
            return closedCaptioning;
        }
    }








    // Objects ---------------------------------------------------------------------------------------------------------------------------------------------

    @SerializedName("properties")
    private Properties properties;

    @SerializedName("title")
    private Title title;

    @SerializedName("still_images")
    private Images images;

    @SerializedName("credits")
    private Credits credits;

    @SerializedName("parental_control")
    private ParentalControl parentalControl;

    @SerializedName("video_assets")
    private VideoAssets videoAssets;

    @SerializedName("id")
    private int id;

    @SerializedName("url")
    private String url;

    /**
     * Rating text as sent by the server or written by setUserRating; getUserRating reads it on a
     * doubled scale.
     */
    @SerializedName("user_rating")
    private String userRating;

    @SerializedName("share_url")
    private String shareUrl;


    /**
     * Cached result of the purchase check, meaningful only once availabilityChecked is true.
     */
    private boolean isAvailable = false;
    private boolean availabilityChecked = false;








    // Accessors -----------------------------------------------------------------------------------------------------------------------------------------

    public boolean isAvailable() {
        // With payments disabled every item counts as available and nothing is cached, so enabling
        // payments later still triggers the purchase check.
        if (!AppData._payment)
            return true;

        // The purchase lookup runs at most once per instance, so a purchase recorded afterwards
        // does not change this object's answer.
        if (!availabilityChecked) {
            isAvailable = VODData.isVODPurchased(id);
            availabilityChecked = true;
        }

        return isAvailable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title.getTitle();
    }

    public String getSummary() {
        // Converts the HTML summary to plain text and trims the surrounding whitespace.
        return Html.fromHtml(title.getSummary()).toString().trim();
    }

    public String getImageUrl() {
        // Always uses the thumbnail format: for id 42 the path after the images base URL is
        // /video_id/42/format/thumbnail.
        return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/thumbnail";
    }

    /**
     * Picks the image format from the listing layout. SINGLE_NARROW uses cover, PAGER uses poster,
     * and every other type uses thumbnail.
     */
    public String getImageUrl(VODListing.Type type) {
        switch (type) {
            case SINGLE_NARROW:
                return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/cover";

            case PAGER:
                return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/poster";

            default:
                return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/thumbnail";
        }
    }

    public Properties getProperties() {
        // When nothing was parsed, each call returns a new, unstored Properties whose getters give
        // null, so callers never hold a null Properties.
        return properties == null ? new Properties() : properties;
    }

    public Credits getCredits() {
        return credits;
    }

    public ParentalControl getParentalControl() {
        return parentalControl;
    }

    public int getRating() {
        // A missing parental control counts as rating 0, the same value getRatingInt gives for a
        // rating it cannot parse.
        return getParentalControl() == null ? 0 : getParentalControl().getRatingInt();
    }

    public ParentState getParentState() {
        return Utilities.getStateForRatingInt(getRating());
    }

    public void setUserRating(float rating) {
        // Stores the rating as text, so 3.5f becomes "3.5", the form getUserRating parses.
        userRating = rating + "";
    }

    /**
     * Doubles the stored rating, caps it at 10 and truncates it to an int, so "3.5" gives 7 and
     * "6" gives 10. A null or non-numeric value gives 0.
     */
    public int getUserRating() {
        try {
            Log.d("USER_RATING", userRating + " " + Math.min(Double.parseDouble(userRating) * 2, 10));
            return (int) Math.min(Double.parseDouble(userRating) * 2, 10);
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public String getVideoUrl() {
        VideoAsset asset;

        if (videoAssets == null)
            return null;

        // Purchased items, or every item when payments are off, play the full movie; others get
        // the preview. A missing asset of the chosen kind gives null.
        if (isAvailable())
            asset = videoAssets.getMovie();
        else
            asset = videoAssets.getPreview();

        if (asset != null)
            return asset.getUrl();

        return null;
    }

    public String getPreviewUrl() {
        if (videoAssets == null)
            return null;

        VideoAsset asset = videoAssets.getPreview();

        if (asset != null)
            return asset.getUrl();

        return null;
    }

    /**
     * Returns the full movie URL whatever the availability, with placeholders filled by
     * VideoAsset.getUrl. It returns null when there is no movie asset or the asset has no URL.
     */
    public String getMovieUrl() {
        if (videoAssets == null)
            return null;

        VideoAsset asset = videoAssets.getMovie();

        if (asset == null)
            return null;

        if (asset.url == null)
            return null;

        if (AppData.streamingToken != null) {
            Log.d("STREAMING", "streaming token applied");

            // The token is substituted by getUrl on each call, so the stored URL keeps its
            // placeholder for later calls on the same asset.
        }

        if (asset != null)
            return asset.getUrl();

        return null;
    }


    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public VODType getType() {
        return VODType.VIDEO;
    }

    @Override
    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public boolean hasShareUrl() {
        return !TextUtils.isEmpty(shareUrl);
    }

    public String getShareUrl() {
        // Appends the app's default language as a lang query parameter to the stored share URL.
        return shareUrl + "?lang=" + AppData.defaultLanguage;
    }

    public ShareLinkContent getShareLinkContent() {
        // Returns null when there is no share URL. Otherwise it builds a Facebook link share from
        // the share URL, the title, the thumbnail URL and the short summary.
        if (TextUtils.isEmpty(shareUrl))
            return null;

        return new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getShareUrl()))
                .setContentTitle(getTitle())
                .setImageUrl(Uri.parse(getImageUrl()))
                .setContentDescription(title.getSummaryShort())
                .build();
    }

    public String getPosterUrl() {
        // Built from AppData._imageTransform rather than the VOD images base URL that getImageUrl
        // uses, and null when that value is unset.
        if (AppData._imageTransform == null)
            return null;
        return AppData._imageTransform + "/video_id/" + getId() + "/format/poster";
    }

}
