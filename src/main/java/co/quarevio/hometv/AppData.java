/*
 * Holds the running client's session tokens, service URLs and feature switches as static fields
 * that the whole app shares, plus the identify variables used to expand "{name}" placeholders.
 * setVariables and setModules read the identify response. parseUrl then fills identify variables
 * first, then session values and the current language, and prefixes the client API root to
 * relative URLs, so identify must be read before resource URLs are built. store writes the
 * seventeen string fields named in KEYS under keys that start with "AppData.", and restore reads
 * them back in the same order. KEYS, values() and the assignments in restore must therefore stay
 * aligned index by index.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ApplicationInstallations;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.ApplicationBranding;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.ResourcesList;
import co.quarevio.hometv.rest.xml.resource;
import co.quarevio.hometv.rest.xml.variable;
import co.quarevio.hometv.utilities.KeyValueStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session and configuration of the running client. Starter fills it from the identify response,
 * LoginUtils from the login and profile responses; store / restore keep the session in storage.
 */
public class AppData {

    public static String sessionId;
    public static String accessToken;
    public static String UUID;
    public static String sessionToken;
    public static String streamingToken;
    public static String widevineLicenceUrl;
    public static String profileId;
    public static String subscriberID;
    public static String dbUrl;
    /** EPG database URL with a "{language}" placeholder. */
    public static String dbTemplateUrl;
    public static String epgMiniDbUrl;
    public static String epgImagesBaseUrl;
    public static String defaultLanguage;
    public static String appPubId;
    public static String deliveryMethod;
    /**
     * setModules fills this field and _advertisementVMAP from identify resources; store and
     * restore leave them out, so after a restart they stay null until setModules runs again.
     */
    public static String _imageTransform;
    public static String _advertisementVMAP;
    public static String externalUsername;
    public static String externalPassword;
    /**
     * Raw identify value; read it through shouldAllowAnySubscriberLogin rather than comparing it
     * directly.
     */
    public static String allowAnySubscriberLogin;

    public static ApplicationBranding appBranding;
    public static ApplicationInstallations user_active_devices;

    public static boolean showActivateDeviceBtn;

    public static boolean _payment;
    public static boolean _advertisement;
    public static boolean _affiliates;
    public static boolean _catchupTV;
    public static boolean _clientApi;
    public static boolean _cms;
    public static boolean _epg;
    public static boolean _geoLock;
    public static boolean _linearChannel;
    public static boolean _localization;
    public static boolean _notifications;
    public static boolean _parental_control;
    public static boolean _playlist;
    public static boolean _pushNotifications;
    public static boolean _secureStreaming;
    public static boolean _selfCarePortal;
    public static boolean _statistics;
    public static boolean _subscribers;
    public static boolean _vod;
    public static boolean _watch_folder;
    public static boolean _webcast;
    public static boolean _vod_catalog;
    public static boolean _dailymotion_sync;
    public static boolean _youtube_sync;

    /** identify's variables: name → value, the "{name}" placeholders of resource URLs. */
    private static final Map<String, String> variables = new HashMap<>();

    /**
     * Replaces the whole map on each call, so no variable from an earlier identify lingers.
     * Entries with a null name or value are skipped, and values are trimmed, so " abc " is stored
     * as "abc". A null list leaves the map empty.
     */
    public static void setVariables(List<variable> list) {
        variables.clear();
        if (list != null) {
            for (variable v : list) {
                if (v.name != null && v.value != null) {
                    variables.put(v.name, v.value.trim());
                }
            }
        }
    }

    /**
     * Null when identify sent no variable by that name, or when setVariables has not run yet.
     */
    public static String getVariable(String name) {
        return variables.get(name);
    }

    /**
     * Fills the placeholders of a resource URL: identify's variables such as {vsc} (the VOD
     * search base), then {session_id}, {access_token}, {profile_id}, {uuid} and {language}.
     * A relative URL is resolved against the client API root. Null stays null.
     */
    public static String parseUrl(String url) {
        if (url == null) {
            return null;
        }
        String res = url;
        // Identify variables go first, so a variable whose value holds "{session_id}" or
        // "{language}" still gets those filled by the later steps. HashMap order is unspecified,
        // so a variable's value that holds another variable's placeholder may or may not be
        // expanded.
        for (Map.Entry<String, String> v : variables.entrySet()) {
            res = fill(res, "{" + v.getKey() + "}", v.getValue());
        }
        // "{vsc}" can only remain here when identify sent no "vsc" variable; it then falls back to
        // the vod_catalog search resource, or to an empty string when there is none.
        if (res.contains("{vsc}")) {
            String vsc = getVodSearchBaseUrl();
            res = res.replace("{vsc}", vsc != null ? vsc : "");
        }
        // A missing session value becomes an empty string, not "null"; for example,
        // "/epg/{profile_id}" with profileId null gives "/epg/".
        res = fill(res, "{session_id}", sessionId);
        res = fill(res, "{access_token}", accessToken);
        res = fill(res, "{profile_id}", profileId);
        res = fill(res, "{uuid}", UUID);
        res = fill(res, "{language}", currentLanguage());
        // Only an http or https prefix counts as absolute. One leading slash is dropped before
        // joining, so "/a/b" becomes the API root followed by "a/b".
        if (!res.startsWith("http://") && !res.startsWith("https://")) {
            res = SpectarRestClient.getProductionApiUrl() + (res.startsWith("/") ? res.substring(1) : res);
        }
        return res;
    }

    /**
     * replace changes every occurrence of the key, and a null value becomes an empty string.
     */
    private static String fill(String url, String key, String value) {
        return url.contains(key) ? url.replace(key, value != null ? value : "") : url;
    }

    /**
     * A language stored under "app-lang" wins over identify's defaultLanguage; without storage the
     * default is used, which may itself be null and then fills as empty.
     */
    private static String currentLanguage() {
        KeyValueStorage storage = App.getStorage();
        String lang = storage != null ? storage.readString("app-lang", null) : null;
        return lang != null ? lang : defaultLanguage;
    }

    /** URL of the module's resource with the given name (ignoring case), or null. */
    private static String moduleResource(ResourcesList module, String name) {
        if (module == null || module.resources == null) {
            return null;
        }
        // The first matching name wins when names repeat, and resources with a null name are
        // skipped.
        for (resource r : module.resources) {
            if (r.resourceName != null && r.resourceName.equalsIgnoreCase(name)) {
                return r.resourceValue;
            }
        }
        return null;
    }

    /**
     * Null when identify has no modules or the catalog lacks the resource; otherwise the URL goes
     * through parseUrl, so it comes back absolute with its placeholders filled.
     */
    private static String vodCatalog(String name) {
        if (IdentifyResponse.modules == null) {
            return null;
        }
        String url = moduleResource(IdentifyResponse.modules.vodCatalogResources, name);
        return url != null ? parseUrl(url) : null;
    }

    /** VOD category tree (vod_catalog resource "structure"). */
    public static String getVodStructureBaseUrl() {
        return vodCatalog("structure");
    }

    /** VOD search base (vod_catalog resource "search"); "/video_id/n", "/category_id/n" follow. */
    public static String getVodSearchBaseUrl() {
        return vodCatalog("search");
    }

    /** VOD image base (vod_catalog resource "images"); "/video_id/n/format/…" follows. */
    public static String getVodImagesBaseUrl() {
        return vodCatalog("images");
    }

    /** Programme image base (image resource "epg"); "/epg_program_id/n" follows. */
    public static String getImagesBaseUrl() {
        if (IdentifyResponse.modules == null) {
            return null;
        }
        String url = moduleResource(IdentifyResponse.modules.imageResources, "epg");
        return url != null ? parseUrl(url) : null;
    }

    /** Ad tag (VMAP) URL for a channel; "{channel_id}" in the advertisement resource is filled. */
    public static String getVMAPUrl(long channelId) {
        // "{channel_id}" is replaced before parseUrl, which then fills the session placeholders
        // and makes the URL absolute; for example, channel 7 turns "{channel_id}" into "7".
        if (_advertisementVMAP == null) {
            return null;
        }
        return parseUrl(_advertisementVMAP.replace("{channel_id}", String.valueOf(channelId)));
    }

    /** identify's allow_any_subscriber_login: "1" or "true" lets any subscriber id be typed in. */
    public static boolean shouldAllowAnySubscriberLogin() {
        // Null and any other text give false; "TRUE" counts, "yes" does not.
        return "1".equals(allowAnySubscriberLogin) || "true".equalsIgnoreCase(allowAnySubscriberLogin);
    }

    /** Reads the identify resources that AppData keeps (image transform, VMAP). */
    public static void setModules() {
        // Without modules both fields keep their earlier values; with modules, a missing resource
        // sets its field to null.
        if (IdentifyResponse.modules == null) {
            return;
        }
        _imageTransform = moduleResource(IdentifyResponse.modules.imageResources, "transform");
        _advertisementVMAP = moduleResource(IdentifyResponse.modules.advertisementResources, "vmap");
    }

    /**
     * Storage key names, in the same order as values() and the assignments in restore.
     */
    private static final String[] KEYS = {"sessionId", "accessToken", "UUID", "sessionToken",
            "streamingToken", "widevineLicenceUrl", "profileId", "subscriberID", "dbUrl", "dbTemplateUrl",
            "epgMiniDbUrl", "epgImagesBaseUrl", "defaultLanguage", "appPubId", "deliveryMethod",
            "externalUsername", "externalPassword"};

    private static String[] values() {
        return new String[]{sessionId, accessToken, UUID, sessionToken, streamingToken,
                widevineLicenceUrl, profileId, subscriberID, dbUrl, dbTemplateUrl, epgMiniDbUrl,
                epgImagesBaseUrl, defaultLanguage, appPubId, deliveryMethod, externalUsername,
                externalPassword};
    }

    /** Keeps the session in the application storage, so restore can bring it back. */
    public static void store() {
        // Each field is written under "AppData." plus its name, for example "AppData.sessionId".
        // Without storage nothing is kept.
        KeyValueStorage storage = App.getStorage();
        if (storage == null) {
            return;
        }
        String[] values = values();
        for (int i = 0; i < KEYS.length; i++) {
            storage.storeString("AppData." + KEYS[i], values[i]);
        }
    }

    /**
     * Brings back what store kept. With overwrite false only the values that are missing now are
     * filled (the process was recycled while in the background).
     */
    public static void restore(boolean overwrite) {
        // Without storage this does nothing and the fields keep their current values.
        KeyValueStorage storage = App.getStorage();
        if (storage == null) {
            return;
        }
        String[] values = values();
        String[] r = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            String stored = storage.readString("AppData." + KEYS[i], null);
            // With overwrite false, a sessionId of "s1" in memory stays "s1" whatever is stored,
            // while a null profileId takes the stored value. With overwrite true every stored
            // value is taken, including null for keys that were never stored.
            r[i] = overwrite || values[i] == null ? stored : values[i];
        }
        sessionId = r[0]; accessToken = r[1]; UUID = r[2]; sessionToken = r[3]; streamingToken = r[4];
        widevineLicenceUrl = r[5]; profileId = r[6]; subscriberID = r[7]; dbUrl = r[8];
        dbTemplateUrl = r[9]; epgMiniDbUrl = r[10]; epgImagesBaseUrl = r[11]; defaultLanguage = r[12];
        appPubId = r[13]; deliveryMethod = r[14]; externalUsername = r[15]; externalPassword = r[16];
    }
}
