/*
 * Maps the server's XML response to a login into public fields through Simple XML, ignoring
 * unknown elements. The id, first_name, last_name and use_mobile_networks elements are required,
 * so parsing fails if any is missing; the rest are optional. Nested classes read the mobile-data
 * flag with its read-only attribute, and the per-service values returned at login. A helper turns
 * the parental control mode into a yes-or-no answer.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "response", strict = false)
public class LoginResponse {
    private static final String TAG = "LoginResponse";

    @Element
    public long id;

    @Element(name = "session_token", required = false)
    public String sessionToken;

    @Element(name = "secure_streaming_token", required = false)
    public String streamingToken;

    @Element(name = "application_language", required = false)
    public String activeLanguage;

    @Element(required = false)
    public String pin;

    @Element(required = false)
    public String email;

    @Element(name = "first_name")
    public String firstName;

    @Element(name = "last_name")
    public String lastName;

    @Element(required = false)
    public String rating;

    @Element(name = "rating_type", required = false)
    public String ratingType;

    @Element(name = "parental_control_mode", required = false)
    public String parentalControl;

    @Element(name = "use_mobile_networks")
    public MobileDataBlock use3g;

    @Element(name = "services", required = false)
    public LoginServices services;

    /**
     * Reads a wrapper element named contexts holding context entries into a String array; the
     * array is null when the wrapper is absent.
     */
    @ElementArray(entry = "context", required = false)
    public String[] contexts;

    @Element(name = "application_branding", required = false)
    public ApplicationBranding appBranding;

    @Element(name = "drm", required = false)
    public Drm drm;

    /**
     * Compares case-insensitively, so "Hide" or "HIDE" also return true. A null or empty mode
     * returns false before toLowerCase is reached.
     */
    public boolean hidePrograms() {
        return !TextUtils.isEmpty(parentalControl) && "hide".equals(parentalControl.toLowerCase());
    }

    /**
     * Built by Simple through its constructor, which reads the element text and the read-only
     * attribute and stores both as booleans. The raw String fields val and readOnly are not filled
     * by that constructor.
     */
    public static class MobileDataBlock {
        @Text
        String val;

        @Attribute(name = "read-only")
        String readOnly;

        public boolean value, isReadOnly;

        /**
         * Only the exact string "1" counts as true; "0", "true", "yes" or null are false.
         */
        boolean booleanFromString(String value){
            return "1".equals(value);
        }

        /**
         * For element text "0" with read-only="1", this gives value false and isReadOnly true.
         */
        MobileDataBlock(@Text String value, @Attribute(name = "read-only") String readOnly) {
            this.value = booleanFromString(value);
            this.isReadOnly = booleanFromString(readOnly);

        }
    }

    /**
     * Every service is an optional String element holding the raw value as sent, with no
     * conversion to a flag.
     */
    @Root(strict = false)
    public static class LoginServices {
        @Element(name = "affiliates", required = false)
        public String affiliates;

        @Element(name = "advertisement", required = false)
        public String advertisement;

        @Element(name = "epg", required = false)
        public String epg;

        @Element(name = "payment", required = false)
        public String payment;

        @Element(name = "playlist", required = false)
        public String playlist;

        @Element(name = "secure_streaming", required = false)
        public String secureStreaming;

        @Element(name = "subscribers", required = false)
        public String subscribers;

        @Element(name = "statistics", required = false)
        public String statistics;

        @Element(name = "cms", required = false)
        public String cms;

        @Element(name = "watch_folder", required = false)
        public String watchFolder;

        @Element(name = "vod", required = false)
        public String vod;

        @Element(name = "webcast", required = false)
        public String webcast;

        @Element(name = "catchup_tv", required = false)
        public String catchupTV;

        @Element(name = "linear_channel", required = false)
        public String linearChannel;

        @Element(name = "notifications", required = false)
        public String notifications;

        @Element(name = "push_notifications", required = false)
        public String pushNotifications;

        @Element(name = "vod_catalog", required = false)
        public String vodCatalog;

        @Element(name = "geo_lock", required = false)
        public String geoLock;

        @Element(name = "dailymotion_sync", required = false)
        public String dailymotionSync;

        @Element(name = "youtube_sync", required = false)
        public String youtube_sync;

        @Element(name = "self_care_portal", required = false)
        public String selfCarePortal;

        @Element(name = "client_api", required = false)
        public String clientApi;

        @Element(name = "parental_control", required = false)
        public String parentalControll;

        @Element(name = "localization", required = false)
        public String localization;
    }

}
