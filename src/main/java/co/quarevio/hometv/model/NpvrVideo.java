/*
 * Describes a video listing reply as a tree of plain serialisable classes that Gson fills from
 * JSON by field name; the file has no network or UI code. The top level holds untyped listings,
 * two alternative video arrays and a timestamp. Each Video nests titles, properties, credits,
 * assets with playable Movie entries and their DRM data, and season, parental, availability and
 * link details. getVideo is the only method with a rule of its own, picking whichever video array
 * is non-empty. Many fields are typed Object or ArrayList<Object>, so Gson stores whatever JSON
 * value arrives there and callers must check its runtime type.
 */
package co.quarevio.hometv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson reads the top-level keys video_listings, video, videos and timestamp; keys that are absent
 * leave the lists null and timestamp 0.
 */
public class NpvrVideo implements Serializable {

    /**
     * Its elements are untyped, so a JSON object in this list arrives as a map rather than as one
     * of the classes below.
     */
    private ArrayList<Object> video_listings = null;

    /**
     * The reply may carry its videos under this key or under videos; getVideo hides which one was
     * used.
     */
    private ArrayList<Video> video = null;

    private ArrayList<Video> videos = null;

    /**
     * Declared int, so a JSON value with a fraction or beyond the int range makes Gson's parse
     * fail instead of being rounded.
     */
    private int timestamp;

    public ArrayList<Object> getVideoListings() {
        return video_listings;
    }

    /**
     * The setters here and in every nested class store the given list itself, not a copy, so later
     * changes by the caller show through.
     */
    public void setVideoListings(ArrayList<Object> video_listings) {
        this.video_listings = video_listings;
    }

    /**
     * Prefers video over videos and returns null when both are null or empty. Example: video empty
     * and videos holding 2 items gives videos; video holding 1 and videos holding 5 gives video.
     * Callers must handle null, since an empty list is never returned.
     */
    public ArrayList<Video> getVideo() {
        if(video != null && video.size()>0) {
            return video;
        } else if(videos != null && videos.size()>0) {
            return videos;
        }
        return null;
    }

    public void setVideo(ArrayList<Video> video) {
        this.video = video;
    }

    /**
     * Returns the raw field, without getVideo's fallback, so it can be null or empty even when
     * getVideo has data.
     */
    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Both dates stay untyped: a JSON string arrives as a String, a number as a Double and a JSON
     * null as null.
     */
    public class Availability implements Serializable {

        private Object start_date;

        private Object end_date;

        public Object getStartDate() {
            return start_date;
        }

        public void setStartDate(final Object start_date) {
            this.start_date = start_date;
        }

        public Object getEndDate() {
            return end_date;
        }

        public void setEndDate(final Object end_date) {
            this.end_date = end_date;
        }

    }

    /**
     * Every role list holds untyped elements, so an entry that is a JSON object becomes a map and
     * a plain name becomes a String.
     */
    public class Credits implements Serializable {

        private ArrayList<Object> actors = null;

        private ArrayList<Object> writers = null;

        private ArrayList<Object> directors = null;

        private ArrayList<Object> producers = null;

        private ArrayList<Object> recording_artists = null;

        private ArrayList<Object> studio_display = null;

        private ArrayList<Object> author = null;

        private ArrayList<Object> editor = null;

        public ArrayList<Object> getActors() {
            return actors;
        }

        public void setActors(final ArrayList<Object> actors) {
            this.actors = actors;
        }

        public ArrayList<Object> getWriters() {
            return writers;
        }

        public void setWriters(final ArrayList<Object> writers) {
            this.writers = writers;
        }

        public ArrayList<Object> getDirectors() {
            return directors;
        }

        public void setDirectors(final ArrayList<Object> directors) {
            this.directors = directors;
        }

        public ArrayList<Object> getProducers() {
            return producers;
        }

        public void setProducers(final ArrayList<Object> producers) {
            this.producers = producers;
        }

        public ArrayList<Object> getRecordingArtists() {
            return recording_artists;
        }

        public void setRecordingArtists(final ArrayList<Object> recording_artists) {
            this.recording_artists = recording_artists;
        }

        public ArrayList<Object> getStudioDisplay() {
            return studio_display;
        }

        public void setStudioDisplay(final ArrayList<Object> studio_display) {
            this.studio_display = studio_display;
        }

        public ArrayList<Object> getAuthor() {
            return author;
        }

        public void setAuthor(final ArrayList<Object> author) {
            this.author = author;
        }

        public ArrayList<Object> getEditor() {
            return editor;
        }

        public void setEditor(final ArrayList<Object> editor) {
            this.editor = editor;
        }

    }

    /**
     * DRM details of one Movie: whether it is protected and the license URLs for PlayReady and
     * Widevine.
     */
    public class Drm implements Serializable {

        /**
         * The field cannot be named protected because that is a Java keyword, so the annotation
         * keeps the JSON key "protected" mapped to isProtected.
         */
        @SerializedName("protected")
        private int isProtected;

        /**
         * Kept as the text received; null when the reply omits the key, as is widevine_la_url.
         */
        private String playready_la_url;

        private String widevine_la_url;

        /**
         * Returns the raw int flag, not a boolean.
         */
        public int getProtected() {
            return isProtected;
        }

        public void setProtected(final int isProtected) {
            this.isProtected = isProtected;
        }

        public String getPlayreadyLaUrl() {
            return playready_la_url;
        }

        public void setPlayreadyLaUrl(final String playready_la_url) {
            this.playready_la_url = playready_la_url;
        }

        public String getWidevineLaUrl() {
            return widevine_la_url;
        }

        public void setWidevineLaUrl(final String widevine_la_url) {
            this.widevine_la_url = widevine_la_url;
        }

    }

    /**
     * Its url is untyped, so it may hold a String, a map or null, depending on the JSON.
     */
    public class Imdb implements Serializable {

        private Object url;

        public Object getUrl() {
            return url;
        }

        public void setUrl(final Object url) {
            this.url = url;
        }

    }

    /**
     * One playable asset of a Video, reached through VideoAssets.getMovie; it pairs a stream url
     * with its Drm block.
     */
    public class Movie implements Serializable {

        private String id;

        private String url;

        private Drm drm;

        /**
         * Kept as the server's text and not parsed here.
         */
        private String duration;

        /**
         * The audio and closed-caption track lists both hold untyped entries.
         */
        private ArrayList<Object> audio = null;

        private ArrayList<Object> closed_captions = null;

        /**
         * Left false when the key is missing.
         */
        private boolean npvr;

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        public Drm getDrm() {
            return drm;
        }

        public void setDrm(final Drm drm) {
            this.drm = drm;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(final String duration) {
            this.duration = duration;
        }

        public ArrayList<Object> getAudio() {
            return audio;
        }

        public void setAudio(final ArrayList<Object> audio) {
            this.audio = audio;
        }

        public ArrayList<Object> getClosedCaptions() {
            return closed_captions;
        }

        public void setClosedCaptions(final ArrayList<Object> closed_captions) {
            this.closed_captions = closed_captions;
        }

        public boolean getNpvr() {
            return npvr;
        }

        public void setNpvr(final boolean npvr) {
            this.npvr = npvr;
        }

    }

    /**
     * The rating is kept as the text received, with no conversion.
     */
    public class ParentalControl implements Serializable {

        private String rating;

        public String getRating() {
            return rating;
        }

        public void setRating(final String rating) {
            this.rating = rating;
        }

    }

    /**
     * Mostly untyped fields: a JSON year of 2010 arrives as the Double 2010.0, so callers
     * comparing years must convert first.
     */
    public class Properties implements Serializable {

        private Object show_type;

        private ArrayList<Object> genres = null;

        /**
         * Unlike its neighbours this is typed String, so a JSON number given here is stored as its
         * text.
         */
        private String display_run_time;

        private Object year;

        private Object broadcast_date;

        private Object program;

        private Object emission;

        private Object country_of_origin;

        private ArrayList<Object> tags = null;

        public Object getShowType() {
            return show_type;
        }

        public void setShowType(final Object show_type) {
            this.show_type = show_type;
        }

        public ArrayList<Object> getGenres() {
            return genres;
        }

        public void setGenres(final ArrayList<Object> genres) {
            this.genres = genres;
        }

        public String getDisplayRunTime() {
            return display_run_time;
        }

        public void setDisplayRunTime(final String display_run_time) {
            this.display_run_time = display_run_time;
        }

        public Object getYear() {
            return year;
        }

        public void setYear(final Object year) {
            this.year = year;
        }

        public Object getBroadcastDate() {
            return broadcast_date;
        }

        public void setBroadcastDate(final Object broadcast_date) {
            this.broadcast_date = broadcast_date;
        }

        public Object getProgram() {
            return program;
        }

        public void setProgram(final Object program) {
            this.program = program;
        }

        public Object getEmission() {
            return emission;
        }

        public void setEmission(final Object emission) {
            this.emission = emission;
        }

        public Object getCountryOfOrigin() {
            return country_of_origin;
        }

        public void setCountryOfOrigin(final Object country_of_origin) {
            this.country_of_origin = country_of_origin;
        }

        public ArrayList<Object> getTags() {
            return tags;
        }

        public void setTags(final ArrayList<Object> tags) {
            this.tags = tags;
        }

    }

    /**
     * Both flags are false when the reply omits them.
     */
    public class Season implements Serializable {

        private boolean season_premier;

        private boolean season_finale;

        public boolean getSeasonPremier() {
            return season_premier;
        }

        public void setSeasonPremier(final boolean season_premier) {
            this.season_premier = season_premier;
        }

        public boolean getSeasonFinale() {
            return season_finale;
        }

        public void setSeasonFinale(final boolean season_finale) {
            this.season_finale = season_finale;
        }

    }

    /**
     * Three title lengths and three summary lengths, all plain strings, any of which may be null
     * when its key is missing.
     */
    public class Title implements Serializable {

        private String title_long;

        private String title_medium;

        private String title_brief;

        private String summary_long;

        private String summary_medium;

        private String summary_short;

        public String getTitleLong() {
            return title_long;
        }

        public void setTitleLong(final String title_long) {
            this.title_long = title_long;
        }

        public String getTitleMedium() {
            return title_medium;
        }

        public void setTitleMedium(final String title_medium) {
            this.title_medium = title_medium;
        }

        public String getTitleBrief() {
            return title_brief;
        }

        public void setTitleBrief(final String title_brief) {
            this.title_brief = title_brief;
        }

        public String getSummaryLong() {
            return summary_long;
        }

        public void setSummaryLong(final String summary_long) {
            this.summary_long = summary_long;
        }

        public String getSummaryMedium() {
            return summary_medium;
        }

        public void setSummaryMedium(final String summary_medium) {
            this.summary_medium = summary_medium;
        }

        public String getSummaryShort() {
            return summary_short;
        }

        public void setSummaryShort(final String summary_short) {
            this.summary_short = summary_short;
        }

    }

    /**
     * One listing entry; getVideo returns lists of these.
     */
    public class Video implements Serializable {

        private String id;

        /**
         * Untyped, so the same setting can arrive as a Boolean, a Double or a String, depending on
         * the JSON.
         */
        private Object is_encryption_required;

        private Title title;

        private Properties properties;

        private Credits credits;

        /**
         * Holds the playable Movie entries through VideoAssets.getMovie.
         */
        private VideoAssets video_assets;

        private Season season;

        private ArrayList<Object> content_advisories = null;

        private ArrayList<Object> content_audience = null;

        private String user_rating;

        private ParentalControl parental_control;

        private Availability availability;

        /**
         * views is a String while the per-period counts below are untyped, so similar numbers end
         * up as different Java types: "views": 12 becomes the String "12", and "views_today": 3
         * becomes the Double 3.0.
         */
        private String views;

        private Object views_today;

        private Object views_week;

        private Object views_month;

        /**
         * This and the other booleans of Video default to false when their keys are absent.
         */
        private boolean is_hd;

        private boolean audio_only;

        /**
         * Episode and season numbers are untyped, so a JSON 5 arrives as the Double 5.0 and a JSON
         * "5" as the String "5".
         */
        private Object episode_number;

        private Object season_number;

        /**
         * Untyped like the other dates in this file, so callers must check whether it arrived as a
         * String or a number.
         */
        private Object created_at;

        private boolean enabled_share;

        private boolean enabled_comments;

        private boolean enabled_rating;

        private Imdb imdb;

        private String share_url;

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public Object getIsEncryptionRequired() {
            return is_encryption_required;
        }

        public void setIsEncryptionRequired(final Object is_encryption_required) {
            this.is_encryption_required = is_encryption_required;
        }

        public Title getTitle() {
            return title;
        }

        public void setTitle(final Title title) {
            this.title = title;
        }

        public Properties getProperties() {
            return properties;
        }

        public void setProperties(final Properties properties) {
            this.properties = properties;
        }

        public Credits getCredits() {
            return credits;
        }

        public void setCredits(final Credits credits) {
            this.credits = credits;
        }

        public VideoAssets getVideoAssets() {
            return video_assets;
        }

        public void setVideoAssets(final VideoAssets video_assets) {
            this.video_assets = video_assets;
        }

        public Season getSeason() {
            return season;
        }

        public void setSeason(final Season season) {
            this.season = season;
        }

        public ArrayList<Object> getContentAdvisories() {
            return content_advisories;
        }

        public void setContentAdvisories(final ArrayList<Object> content_advisories) {
            this.content_advisories = content_advisories;
        }

        public ArrayList<Object> getContentAudience() {
            return content_audience;
        }

        public void setContentAudience(final ArrayList<Object> content_audience) {
            this.content_audience = content_audience;
        }

        public String getUserRating() {
            return user_rating;
        }

        public void setUserRating(final String user_rating) {
            this.user_rating = user_rating;
        }

        public ParentalControl getParentalControl() {
            return parental_control;
        }

        public void setParentalControl(final ParentalControl parental_control) {
            this.parental_control = parental_control;
        }

        public Availability getAvailability() {
            return availability;
        }

        public void setAvailability(final Availability availability) {
            this.availability = availability;
        }

        public String getViews() {
            return views;
        }

        public void setViews(final String views) {
            this.views = views;
        }

        public Object getViewsToday() {
            return views_today;
        }

        public void setViewsToday(final Object views_today) {
            this.views_today = views_today;
        }

        public Object getViewsWeek() {
            return views_week;
        }

        public void setViewsWeek(final Object views_week) {
            this.views_week = views_week;
        }

        public Object getViewsMonth() {
            return views_month;
        }

        public void setViewsMonth(final Object views_month) {
            this.views_month = views_month;
        }

        public boolean getIsHd() {
            return is_hd;
        }

        public void setIsHd(final boolean is_hd) {
            this.is_hd = is_hd;
        }

        public boolean getAudioOnly() {
            return audio_only;
        }

        public void setAudioOnly(final boolean audio_only) {
            this.audio_only = audio_only;
        }

        public Object getEpisodeNumber() {
            return episode_number;
        }

        public void setEpisodeNumber(final Object episode_number) {
            this.episode_number = episode_number;
        }

        public Object getSeasonNumber() {
            return season_number;
        }

        public void setSeasonNumber(final Object season_number) {
            this.season_number = season_number;
        }

        public Object getCreatedAt() {
            return created_at;
        }

        public void setCreatedAt(final Object created_at) {
            this.created_at = created_at;
        }

        public boolean getEnabledShare() {
            return enabled_share;
        }

        public void setEnabledShare(final boolean enabled_share) {
            this.enabled_share = enabled_share;
        }

        public boolean getEnabledComments() {
            return enabled_comments;
        }

        public void setEnabledComments(final boolean enabled_comments) {
            this.enabled_comments = enabled_comments;
        }

        public boolean getEnabledRating() {
            return enabled_rating;
        }

        public void setEnabledRating(final boolean enabled_rating) {
            this.enabled_rating = enabled_rating;
        }

        public Imdb getImdb() {
            return imdb;
        }

        public void setImdb(final Imdb imdb) {
            this.imdb = imdb;
        }

        public String getShareUrl() {
            return share_url;
        }

        public void setShareUrl(final String share_url) {
            this.share_url = share_url;
        }

    }

    /**
     * Only movie is typed; preview and barker hold untyped entries.
     */
    public class VideoAssets implements Serializable {

        private ArrayList<Movie> movie = null;

        private ArrayList<Object> preview = null;

        private ArrayList<Object> barker = null;

        /**
         * Returns the list itself, which is null when the reply has no movie key.
         */
        public ArrayList<Movie> getMovie() {
            return movie;
        }

        public void setMovie(final ArrayList<Movie> movie) {
            this.movie = movie;
        }

        public ArrayList<Object> getPreview() {
            return preview;
        }

        public void setPreview(final ArrayList<Object> preview) {
            this.preview = preview;
        }

        public ArrayList<Object> getBarker() {
            return barker;
        }

        public void setBarker(final ArrayList<Object> barker) {
            this.barker = barker;
        }

    }
    
}
