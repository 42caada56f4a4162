/*
 * Receives the server's XML response to an identify request, parsed by Simple XML with strict mode
 * off so unknown elements are ignored. All elements are optional. Scalar values map directly,
 * while services, modules, languages, bitrates, variables and branding are parsed into nested
 * types. It also offers a check on the hide-login flag, and it derives an internal database URL
 * from the localized EPG database URL through a constructor parameter.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.utilities.Bitrate;
import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.Language;
import co.quarevio.hometv.utilities.LanguageList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class IdentifyResponse {

    @Element(name = "application_id", required = false)
    public String applicationID;


    @Element(name = "uuid", required = false)
    public String UUID;

    @Element(name = "subscriber_id", required = false)
    public String subscriberID;

    @Element(name = "logo", required = false)
    public String logo;

    @Element(name = "logo_small", required = false)
    public String logo_small;

    @Element(name = "epg_sqlite_url", required = false)
    public String dbUrlOldFormat;

    @Element(name = "epg_sqlite_url_localized", required = false)
    String epgSqliteUrlLocalized;

    @Element(name = "epg_icon_base_url", required = false)
    public String epgImgBaseUrl;

    @Element(name = "epg_program_category_icon_base_url", required = false)
    public String categoryIconBaseUrl;

    @Element(name = "genre_icon_base_url", required = false)
    public String genreIconBaseUrl;

    @Element(name = "epg_mini_sqlite_url", required = false)
    public String epgMiniSqliteUrl;

    @Element(name = "rating_icon_template_url", required = false)
    public String rating_icon_template_url;

    @Element(name = "epg_icon_template_url", required = false)
    public String epg_icon_template_url;

    @Element(name = "lock_thumbnail_url", required = false)
    public String lock_thumbnail_url;

    @Element(name = "default_language", required = false)
    public String defaultLanguage;

    @Element(name = "currency", required = false)
    public String currency;

    /**
     * Primitive int, so when the element is absent it keeps Java's default 0 rather than a
     * distinct missing value. The same holds for auto_login, activate_smart_tv_enabled and
     * login_required.
     */
    @Element(name = "error_reporting_level", required = false)
    public int errorReportingLevel;

    @Element(name = "facebook_app_id", required = false)
    public String facebookAppId;

    @Element(name = "auto_login", required = false)
    public int autoLogin;

    @Element(name = "legal", required = false)
    public String legalData;

    @Element(name = "help", required = false)
    public String helpData;

    @Element(name = "hide_login_subscriber_id", required = false)
    public String hideSubscriberId;

    @Element(name = "allow_any_subscriber_login", required = false)
    public String allowAnySubscriberLogin;

    @Element(name = "activate_smart_tv_enabled", required = false)
    public int appsHaveDeviceActivation;

    @Element(name = "session_id", required = false)
    public String sessionId;

    @Element(name = "application_new_version", required = false)
    public String appLatestVersion;

    /**
     * Primitive boolean, so an absent element reads as false.
     */
    @Element(name = "application_force_update", required = false)
    public boolean appForceUpdate;

    @Element(name = "application_update_url", required = false)
    public String appUpdateUrl;

    @Element(name="login_required", required = false)
    public int loginRequired;

    @Element(name="delivery_method", required = false)
    public String deliveryMethod;

    @Element(name="language_source", required = false)
    public String localizationUrl;

    @Element(name="services", required = false)
    public static Services services;

    /**
     * Each child of languages is read as a Language and collected into a LanguageList; bitrates
     * and variables below follow the same list pattern.
     */
    @ElementList(name = "languages", required = false, type = Language.class)
    public LanguageList languages;

    @ElementList(name = "bitrates", required = false, type = Bitrate.class)
    public BitrateList bitrates;

    @ElementList(name = "variables", required = false, type = variable.class)
    public VariablesList variables;


    @Element(name = "modules", required = false)
    public static Modules modules;

    @Element(name = "application_branding", required = false)
    public ApplicationBranding appBranding;


    /**
     * True only when the value is exactly "1"; null, "0", "true" or a padded " 1" all give false.
     */
    public boolean hideSubscriberId(){
        return "1".equals(hideSubscriberId);
    }

    /**
     * Not mapped to any element; only the constructor that receives the localized EPG URL fills
     * it.
     */
    public String dbUrl; // for internal use

    /**
     * No-argument constructor for Simple; objects built this way keep dbUrl null.
     */
    IdentifyResponse() {}

    /**
     * Simple passes the value of epg_sqlite_url_localized into this parameter. Removing every
     * occurrence of the script segment turns "base/client_api.php/epg.db" into "base/epg.db".
     */
    IdentifyResponse(@Element(name="epg_sqlite_url_localized")String url) {
        // strip the API script segment from the database URL
        dbUrl  = url.replace("client_api.php/", "");
    }
}
