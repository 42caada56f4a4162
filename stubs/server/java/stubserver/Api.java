// Stand-in for the operator's server: the client API under /client_api.php/ and its JSON
// services. XML bodies in the shape of the app's SimpleXML classes, JSON for Gson/Volley.
// The session id and access token travel as path segments; every call checks them.
package stubserver;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.obj;

/**
 * Answers the client API. handle splits the path into module, action and key/value segments,
 * checks the session where the call needs one, then hands a Call to one method per module. That
 * method writes XML, or JSON when the call asks for it. Users, sessions, channels and config come
 * from store, programmes from server.epg, and catalogue videos from vod.
 */
@SuppressWarnings("unchecked")
class Api {

    private final Server server;
    private final Store store;
    /**
     * Built from the same server; handle routes vod_catalog calls to it, and identify takes its
     * search and image addresses.
     */
    final Vod vod;

    Api(Server server) {
        this.server = server;
        this.store = server.store;
        this.vod = new Vod(server);
    }

    // ---------------------------------------------------------------- XML helpers

    static String el(String name, Object value) {
        // Null and empty values give no element at all, so an unset profile field is left out of
        // the response rather than sent empty. The value is escaped with Server.esc.
        if (value == null || value.toString().isEmpty()) return "";
        return "<" + name + ">" + Server.esc(value.toString()) + "</" + name + ">";
    }

    /**
     * inner is put in as it is, so it must already be markup.
     */
    static String wrap(String name, String inner) { return "<" + name + ">" + inner + "</" + name + ">"; }

    /** Reads a flat element of a request body, null when absent. */
    static String field(String xml, String name) {
        // Matches the first element of that name, with or without attributes, whose content holds
        // no further tag; a nested element therefore gives null. A null xml reads as empty.
        // Example: field("<a><pin x=\"1\">12&amp;3</pin></a>", "pin") gives "12&3".
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml == null ? "" : xml);
        if (!m.find()) return null;
        // &amp; is replaced last so that "&amp;lt;" comes out as "&lt;" and not "<".
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * status is the code inside the body, not the HTTP status; callers send this with 406.
     */
    static String error(int status, String message) {
        return "<response><error status=\"" + status + "\">" + el("message", message) + "</error></response>";
    }

    static String message(String message) { return "<response>" + el("message", message) + "</response>"; }

    // ---------------------------------------------------------------- routing

    static class Call {
        /**
         * Per-request state. p holds the path pairs after module and action, session and user are
         * filled by session(), and json chooses between XML and JSON replies.
         */
        Server.Req r;
        String module, action;
        Map<String, String> p = new LinkedHashMap<>();
        boolean json;
        Store.Session session;
        Store.UserState user;
    }

    /**
     * Example: rest "channel/list/session_id/abc/access_token/t" gives module channel, action list
     * and p {session_id=abc, access_token=t}. The path is split on "/" before each segment is
     * URL-decoded, so an encoded slash stays inside its segment.
     */
    void handle(Server.Req r, String rest) throws Exception {
        List<String> segs = new ArrayList<>();
        for (String s : rest.split("/")) if (!s.isEmpty()) segs.add(Server.dec(s));
        // With fewer than two non-empty segments there is no module and action, so the reply is an
        // empty 404.
        if (segs.size() < 2) { Server.send(r.ex, 404, "text/plain", new byte[0]); return; }
        Call c = new Call();
        c.r = r;
        c.module = segs.get(0);
        c.action = segs.get(1);
        // A trailing key without a value is dropped by the i + 1 bound; a repeated key keeps its
        // last value.
        for (int i = 2; i + 1 < segs.size(); i += 2) c.p.put(segs.get(i), segs.get(i + 1));
        // A format/json pair in the path switches the reply to JSON for the handlers that read
        // c.json.
        c.json = "json".equals(c.p.get("format"));
        String key = c.module + "/" + c.action;
        // These three run before any session check: identify creates the session, and login and
        // logout look it up themselves.
        if (key.equals("config/identify")) { identify(c); return; }
        if (key.equals("user/login")) { login(c); return; }
        if (key.equals("user/logout")) { logout(c); return; }
        // vod_catalog and error reports need a session but no access token. vod_catalog is set to
        // JSON before the check, so its refusals are JSON too.
        if (c.module.equals("vod_catalog")) { c.json = true; if (session(c, false)) vodCatalog(c); return; }
        if (key.equals("error/report_exception")) { if (session(c, false)) Server.sendXml(r.ex, 200, message("ok")); return; }
        // Everything below needs both a known session id and the matching access_token; when
        // session() returns false it has already sent the refusal.
        if (!session(c, true)) return;
        switch (key) {
            case "user/profile": profile(c); break;
            case "user/update": update(c); break;
            case "application_installation/activate": activate(c); break;
            case "application_installation/list": devices(c); break;
            case "application_installation/delete": deleteDevice(c); break;
            case "channel/list": case "channel/home": channels(c, key.endsWith("home")); break;
            case "favorite_channel/list": case "favorite_channel/create": case "favorite_channel/delete": favorites(c); break;
            case "reminder/create": createReminder(c); break;
            case "reminder/list": listReminders(c); break;
            case "reminder/delete": deleteReminder(c); break;
            case "purchase/list": case "purchase/create": case "purchase/transaction_log": case "purchase/content_buy_options": purchase(c); break;
            case "vod_rating/list": case "vod_rating/create": rating(c); break;
            // An unknown module/action pair gets its empty 404 only after the session check, so a
            // call without a valid session gets the 401 or 403 refusal instead.
            default: Server.send(r.ex, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * Every refusal goes out as HTTP 406. status is the code in the body: 401 or 403 from
     * session(), or small app codes such as 1 to 10 from the handlers.
     */
    private void refuse(Call c, int status, String msg) throws Exception {
        if (c.json) Server.sendJson(c.r.ex, 406, obj("error", obj("status", status, "message", msg)));
        else Server.sendXml(c.r.ex, 406, error(status, msg));
    }

    /** Checks the session id (and the access token when asked); refuses the call otherwise. */
    private boolean session(Call c, boolean token) throws Exception {
        // Checks in this order: an unknown session id gives 401, then a session with no logged-in
        // user gives 401. When token is asked for, an access_token that is missing or different
        // then gives 403. c.session and c.user stay set for the handler.
        c.session = store.sessions.get(c.p.get("session_id"));
        if (c.session == null) { refuse(c, 401, "Nepoznata sesija."); return false; }
        c.user = store.user(c.session);
        if (c.user == null) { refuse(c, 401, "Korisnik nije prijavljen."); return false; }
        if (token && !c.session.accessToken.equals(c.p.get("access_token"))) { refuse(c, 403, "Neispravan pristupni token."); return false; }
        return true;
    }

    private void ok(Call c, Object jsonOrNull, String xml) throws Exception {
        if (c.json) Server.sendJson(c.r.ex, 200, jsonOrNull);
        else Server.sendXml(c.r.ex, 200, xml);
    }

    // ---------------------------------------------------------------- identify

    private void identify(Call c) throws Exception {
        // Gets the session for the trimmed uuid from store.identify. It answers with the whole
        // client configuration: ids, asset and EPG addresses, config values, languages, bitrates,
        // per-module resource URLs and branding. Only POST or PUT with a non-blank uuid is
        // accepted. application_publication_id is only checked for presence.
        if (!c.r.method.equals("POST") && !c.r.method.equals("PUT")) { refuse(c, 405, "POST or PUT"); return; }
        String uuid = field(c.r.body, "uuid"), pub = field(c.r.body, "application_publication_id");
        if (uuid == null || uuid.trim().isEmpty() || pub == null) { refuse(c, 400, "Nedostaju uuid ili application_publication_id."); return; }
        Store.Session s = store.identify(uuid.trim());
        // The device details are overwritten on every identify, so an element missing from the
        // body sets that field to null.
        s.os = field(c.r.body, "os");
        s.osVersion = field(c.r.body, "os_version");
        s.appVersion = field(c.r.body, "application_version");
        s.deviceModel = field(c.r.body, "device_model_string_id");
        s.remote = c.r.ex.getRemoteAddress().getAddress().getHostAddress();
        // subscriber_id is sent only when the store links this uuid to a user.
        Store.UserState owner = store.ownerOfDevice(s.uuid);
        Map<String, Object> cfg = store.config;
        // a is the client API root and sid the session path segment. tok keeps {access_token} as a
        // template, so the app fills in the token it gets at login. Example with base B and
        // session S: the channel list is B +
        // client_api.php/channel/list/session_id/S/access_token/{access_token}.
        String b = server.base, a = b + "client_api.php/", sid = "session_id/" + s.sid, tok = "/access_token/{access_token}";
        String lang = Store.str(cfg, "default_language");
        StringBuilder x = new StringBuilder("<response>");
        x.append(el("session_id", s.sid)).append(el("application_id", store.installationId(s.uuid))).append(el("uuid", s.uuid));
        if (owner != null) x.append(el("subscriber_id", owner.profile.get("subscriber_id")));
        x.append(el("logo", b + "uploads/branding/logo.png")).append(el("logo_small", b + "uploads/branding/logo_small.png"));
        // The default EPG file is named after default_language; the localized form keeps
        // {language} for the app to fill in.
        x.append(el("epg_sqlite_url", b + "epg/epg_" + lang + ".zip"));
        x.append(el("epg_sqlite_url_localized", b + "epg/epg_{language}.zip"));
        x.append(el("epg_mini_sqlite_url", b + "epg/epg_mini.zip"));
        x.append(el("epg_icon_base_url", b + "uploads/epg/"));
        x.append(el("epg_program_category_icon_base_url", b + "uploads/categories/"));
        x.append(el("genre_icon_base_url", b + "uploads/genres/"));
        x.append(el("rating_icon_template_url", b + "uploads/ratings/{rating}.png"));
        x.append(el("epg_icon_template_url", b + "uploads/epg/{epg_program_id}.png"));
        x.append(el("lock_thumbnail_url", b + "uploads/lock.png"));
        // Copied from config as they are; through el, a key that config lacks gives no element.
        for (String k : new String[]{"default_language", "currency", "facebook_app_id", "auto_login", "hide_login_subscriber_id",
                "allow_any_subscriber_login", "activate_smart_tv_enabled", "login_required", "delivery_method"})
            x.append(el(k, cfg.get(k)));
        x.append(el("error_reporting_level", 1));
        x.append(el("language_source", b + "l10n/{language}.json"));
        x.append(services());
        x.append("<languages>");
        // languages and bitrates must be lists in config; a missing one throws here and no reply
        // is sent from this method.
        for (Object o : (List<Object>) cfg.get("languages")) {
            Map<String, Object> l = (Map<String, Object>) o;
            x.append("<language>").append(el("code", l.get("code"))).append(el("name", l.get("name")))
                    .append(el("flag", b + "uploads/flags/" + l.get("code") + ".png")).append("</language>");
        }
        x.append("</languages><bitrates>");
        for (Object o : (List<Object>) cfg.get("bitrates")) {
            Map<String, Object> l = (Map<String, Object>) o;
            x.append(el("bitrate", l.get("value")));
        }
        x.append("</bitrates><variables>");
        // vsc and the vod_catalog search resource both carry vod.searchBase for this session.
        x.append(variable("vsc", vod.searchBase(s.sid))).append(variable("weather_url", b + "weather.xml"));
        x.append("</variables><modules>");
        x.append(module("channel", "list", a + "channel/list/" + sid + tok, "home", a + "channel/home/" + sid + tok));
        x.append(module("epg", "database", b + "epg/epg_" + lang + ".zip", "database_localized", b + "epg/epg_{language}.zip",
                "mini_database", b + "epg/epg_mini.zip", "images", b + "uploads/epg/"));
        x.append(module("image", "epg", b + "images/epg", "vod", vod.imagesBase(), "channel", b + "uploads/channels",
                "transform", b + "images/transform"));
        x.append(module("error", "report_exception", a + "error/report_exception/" + sid));
        x.append(module("user", "login", a + "user/login/" + sid, "logout", a + "user/logout/" + sid,
                "profile", a + "user/profile/" + sid + tok, "update", a + "user/update/" + sid + tok));
        x.append(module("reminder", "create", a + "reminder/create/" + sid + tok, "delete", a + "reminder/delete/" + sid + tok,
                "list", a + "reminder/list/" + sid + tok));
        x.append(module("vod_catalog", "structure", a + "vod_catalog/structure/" + sid, "search", vod.searchBase(s.sid),
                "images", vod.imagesBase()));
        x.append(module("favorite_channel", "list", a + "favorite_channel/list/" + sid + tok,
                "create", a + "favorite_channel/create/" + sid + tok, "delete", a + "favorite_channel/delete/" + sid + tok));
        x.append(module("purchase", "list", a + "purchase/list/" + sid + tok, "create", a + "purchase/create/" + sid + tok,
                "transaction_log", a + "purchase/transaction_log/" + sid + tok,
                "content_buy_options", a + "purchase/content_buy_options/" + sid + tok));
        x.append(module("playready", "license", b + "drm/playready/license"));
        // The vod module's list points at the same structure call as vod_catalog.
        x.append(module("vod", "list", a + "vod_catalog/structure/" + sid));
        x.append(module("advertisement", "vmap", b + "ads/vmap.xml?channel_id={channel_id}"));
        x.append(module("catchup", "list", a + "catchup/list/" + sid + tok));
        x.append(module("vod_rating", "list", a + "vod_rating/list/" + sid + tok, "create", a + "vod_rating/create/" + sid + tok));
        x.append("</modules>").append(branding()).append("</response>");
        Server.sendXml(c.r.ex, 200, x.toString());
    }

    private static String variable(String name, String value) {
        return named("variable", name, value);
    }

    /** {@code <tag name="name">value</tag>}: the shape of identify's variables and module resources. */
    private static String named(String tag, String name, String value) {
        // Both the name attribute and the value are escaped.
        return "<" + tag + " name=\"" + Server.esc(name) + "\">" + Server.esc(value) + "</" + tag + ">";
    }

    /**
     * kv holds name/value pairs, and the length attribute counts pairs as kv.length / 2, so a
     * trailing name without a value counts neither there nor in the loop. Example:
     * module("vod_rating", "list", u1, "create", u2) gives <vod_rating><resources length="2"> with
     * two resource elements.
     */
    private static String module(String name, String... kv) {
        StringBuilder x = new StringBuilder("<" + name + "><resources length=\"" + kv.length / 2 + "\">");
        for (int i = 0; i + 1 < kv.length; i += 2)
            x.append(named("resource", kv[i], kv[i + 1]));
        return x.append("</resources></").append(name).append(">").toString();
    }

    /**
     * Each entry of the config's services map becomes one element, in the map's iteration order.
     * identify, login and profile all send this.
     */
    private String services() {
        StringBuilder x = new StringBuilder("<services>");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) store.config.get("services")).entrySet())
            x.append(el(e.getKey(), e.getValue()));
        return x.append("</services>").toString();
    }

    /**
     * The config's branding entries come first, then four fixed addresses under the server base. A
     * config entry with the same name as one of those four appears twice.
     */
    private String branding() {
        StringBuilder x = new StringBuilder("<application_branding>");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) store.config.get("branding")).entrySet())
            x.append(el(e.getKey(), e.getValue()));
        x.append(el("app_branding_logo", server.base + "uploads/branding/logo.png"));
        x.append(el("app_branding_logo_small", server.base + "uploads/branding/logo_small.png"));
        x.append(el("app_no_thumbnail", server.base + "uploads/branding/no_thumbnail.png"));
        x.append(el("app_help", server.base + "web/help"));
        return x.append("</application_branding>").toString();
    }

    // ---------------------------------------------------------------- login, logout, profile, user update, devices

    private void login(Call c) throws Exception {
        // Needs a known session but checks no token. The body is looked up by facebook_token
        // first, then jwt_token, then username and password. Only the first of these that is
        // present is tried, so a wrong facebook_token fails even when a correct password is sent
        // too.
        Store.Session s = store.sessions.get(c.p.get("session_id"));
        if (s == null) { refuse(c, 401, "Nepoznata sesija."); return; }
        String fb = field(c.r.body, "facebook_token"), jwt = field(c.r.body, "jwt_token");
        Store.UserState u = fb != null ? store.findByToken("facebook_token", fb)
                : jwt != null ? store.findByToken("jwt_token", jwt)
                : store.findUser(field(c.r.body, "username"), field(c.r.body, "password"));
        // Every failed lookup gets app code 1, whichever method was used.
        if (u == null) { refuse(c, 1, "Pogrešno korisničko ime ili lozinka."); return; }
        // A non-null result from store.login is a refusal text, sent with app code 2. On null the
        // session carries the tokens written below.
        String limit = store.login(s, u);
        if (limit != null) { refuse(c, 2, limit); return; }
        Map<String, Object> p = u.profile;
        StringBuilder x = new StringBuilder("<response>");
        x.append(el("id", p.get("id"))).append(el("session_token", s.sessionToken)).append(el("secure_streaming_token", s.streamingToken));
        for (String k : new String[]{"application_language", "pin", "email", "first_name", "last_name", "rating", "rating_type", "parental_control_mode"})
            x.append(el(k, p.get(k)));
        // Written by hand rather than with el because of the read-only attribute, so unlike el it
        // always writes the element.
        x.append("<use_mobile_networks read-only=\"").append(p.get("use_mobile_networks_read_only")).append("\">")
                .append(p.get("use_mobile_networks")).append("</use_mobile_networks>");
        // contexts is always empty here.
        x.append(services()).append("<contexts length=\"0\"></contexts>").append(branding());
        x.append("<drm>").append(el("widevine_la_url", server.base + "drm/widevine/license")).append("</drm></response>");
        Server.sendXml(c.r.ex, 200, x.toString());
    }

    private void logout(Call c) throws Exception {
        // Needs a session with a logged-in user, and no token; store.logout does the rest.
        Store.Session s = store.sessions.get(c.p.get("session_id"));
        if (s == null || s.userId == null) { refuse(c, 401, "Korisnik nije prijavljen."); return; }
        store.logout(s);
        Server.sendXml(c.r.ex, 200, message("ok"));
    }

    private void profile(Call c) throws Exception {
        // Reads the logged-in user's profile map. pin and purchase_pin go out as pin_code and
        // purchase_pin_code, and active_devices is counted from the user's device list.
        Map<String, Object> p = c.user.profile;
        StringBuilder x = new StringBuilder("<response>");
        for (String k : new String[]{"username", "first_name", "last_name", "subscriber_id", "email", "updated_at", "external_id",
                "rating", "rating_type", "active_filters", "adult_enable", "application_language", "audio_language", "subtitle_language",
                "birth_date", "city", "phone", "picture_format", "push_notifications", "prefered_pvr_target",
                "external_username", "external_password", "gender", "parental_control_mode", "subscription_expiration_date", "bitrate"})
            x.append(el(k, p.get(k)));
        x.append(el("pin_code", p.get("pin"))).append(el("purchase_pin_code", p.get("purchase_pin")));
        x.append(el("active_devices", c.user.devices.size())).append(el("max_allowed_devices", p.get("max_allowed_devices")));
        x.append("<country name=\"").append(p.get("country")).append("\" code_name=\"").append(p.get("country_code")).append("\"/>");
        x.append(services()).append("<packages>");
        // packages must be a list of two-item lists, name first and code second.
        for (Object o : (List<Object>) p.get("packages"))
            x.append("<package>").append(el("name", ((List<Object>) o).get(0))).append(el("code", ((List<Object>) o).get(1))).append("</package>");
        Server.sendXml(c.r.ex, 200, x.append("</packages></response>").toString());
    }

    /**
     * Pairs of request element name and profile key; only pin_code is stored under another key,
     * pin. An element absent from the body leaves its profile value unchanged.
     */
    private static final String[][] UPDATABLE = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"pin_code", "pin"},
            {"active_filters", "active_filters"}, {"use_mobile_networks", "use_mobile_networks"}, {"rating", "rating"},
            {"push_notifications", "push_notifications"}, {"bitrate", "bitrate"}, {"application_language", "application_language"},
            {"picture_format", "picture_format"}};

    /** The user update (XML, id of the profile in the path) and the external PVR credentials (JSON). */
    private void update(Call c) throws Exception {
        // The JSON form needs both external_username and external_password. If either is missing
        // it still answers HTTP 200, with an error object instead of a 406.
        Map<String, Object> p = c.user.profile;
        if (c.json) {
            Object body = Json.parse(c.r.body.isEmpty() ? "{}" : c.r.body);
            Object user = Json.find(body, "external_username"), pass = Json.find(body, "external_password");
            if (user == null || pass == null) { Server.sendJson(c.r.ex, 200, obj("error", obj("message", "Nedostaju podaci."))); return; }
            p.put("external_username", user.toString());
            p.put("external_password", pass.toString());
            p.put("updated_at", Store.now());
            Server.sendJson(c.r.ex, 200, obj("message", "ok"));
            return;
        }
        // When the path carries an id, it must equal the profile's id as a number.
        if (c.p.containsKey("id") && Store.num(c.p.get("id")) != Store.num(p.get("id"))) { refuse(c, 403, "Nije vaš profil."); return; }
        String body = c.r.body;
        String newPassword = field(body, "password");
        // An empty password element changes nothing and needs no current_password. A non-empty one
        // needs current_password equal to the stored password, or else it is refused with app code
        // 3.
        if (newPassword != null) {
            if (!newPassword.isEmpty() && !Store.str(p, "password").equals(field(body, "current_password"))) {
                refuse(c, 3, "Trenutna lozinka nije ispravna.");
                return;
            }
            if (!newPassword.isEmpty()) p.put("password", newPassword);
        }
        String pin = field(body, "pin_code");
        // An empty pin_code passes and the loop below stores it as empty. Any other value must be
        // exactly four digits: "0123" passes, while "123" and "12345" give app code 4.
        if (pin != null && !pin.isEmpty() && !pin.matches("\\d{4}")) { refuse(c, 4, "PIN mora imati 4 znamenke."); return; }
        for (String[] f : UPDATABLE) {
            String v = field(body, f[0]);
            if (v != null) p.put(f[1], f[0].equals("rating") && v.equals("0") ? "" : v); // the app sends "0" for no rating
        }
        p.put("updated_at", Store.now());
        Server.sendXml(c.r.ex, 200, message("ok"));
    }

    private void activate(Call c) throws Exception {
        // The password must equal activation_password in config, or the call gets app code 5.
        // Success marks only this session as activated.
        String pass = field(c.r.body, "activation_password");
        if (pass == null || !pass.equals(Store.str(store.config, "activation_password"))) { refuse(c, 5, "Neispravna lozinka za aktivaciju."); return; }
        c.session.activated = true;
        Server.sendXml(c.r.ex, 200, message("ok"));
    }

    // ---------------------------------------------------------------- V1, V2 devices, V7

    private void devices(Call c) throws Exception {
        // Always JSON, whatever c.json says. The DeviceModel id comes from the model name's
        // hashCode, taken mod 1000 and then made positive, so one name always gives the same id in
        // 0..999. Example: "ab" hashes to 3105 and gets id 105. A null model is hashed as "null".
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : c.user.devices)
            list.add(obj("id", d.get("id"), "os", d.get("os"), "os_version", d.get("os_version"), "last_access_date", d.get("last_access_date"),
                    "Application", obj("id", "1", "name", d.get("application")), "application_version", d.get("application_version"),
                    "remote_address", d.get("remote_address"), "uuid", d.get("uuid"), "installation_date", d.get("installation_date"),
                    "DeviceModel", obj("id", String.valueOf(Math.abs(String.valueOf(d.get("device_model")).hashCode() % 1000)), "name", d.get("device_model"))));
        // max_allowed_devices goes out as a string. Deleting is enabled unless
        // app_install_delete_enabled is "0", and a missing value reads as "null", so it counts as
        // enabled.
        Server.sendJson(c.r.ex, 200, obj("subscriber_info", obj("max_allowed_devices", String.valueOf(c.user.profile.get("max_allowed_devices")),
                "is_app_install_delete_enabled", !"0".equals(String.valueOf(c.user.profile.get("app_install_delete_enabled")))), "application_installations", list));
    }

    private void deleteDevice(Call c) throws Exception {
        // Compares active_device_id with each device id as strings, and the last match wins. An
        // unknown id still answers 200, with a message.
        String id = c.p.get("active_device_id");
        Map<String, Object> found = null;
        for (Map<String, Object> d : c.user.devices) if (String.valueOf(d.get("id")).equals(id)) found = d;
        if (found == null) { Server.sendJson(c.r.ex, 200, obj("message", "Unable to delete active device")); return; }
        c.user.devices.remove(found);
        String uuid = String.valueOf(found.get("uuid"));
        // Logs out every other session on the removed device's uuid; the calling session is kept,
        // even when it is on that uuid.
        for (Store.Session s : store.sessions.values())
            if (uuid.equals(s.uuid) && c.session != s) store.logout(s);
        Server.sendJson(c.r.ex, 200, obj("message", "ok"));
    }

    void checkPvrPassword(Server.Req r) throws Exception {
        // handle does not route here; the raw request comes in. phone and pass must both equal
        // config's pvr_credentials, compared as strings, and an absent field reads "null". The
        // reply is always HTTP 200, with the result in status_type.
        Object body = r.body.isEmpty() ? null : Json.parse(r.body);
        Map<String, Object> cred = (Map<String, Object>) store.config.get("pvr_credentials");
        boolean ok = body != null && Store.str(cred, "phone").equals(String.valueOf(Json.find(body, "phone")))
                && Store.str(cred, "pass").equals(String.valueOf(Json.find(body, "pass")));
        Server.sendJson(r.ex, 200, ok ? obj("status_type", "success", "message", "ok")
                : obj("status_type", "error", "message", "Neispravan broj telefona ili lozinka."));
    }

    // ---------------------------------------------------------------- channels

    /** A channel of the list; its stream addresses carry the session's streaming token, ready to play. */
    private String channelXml(Map<String, Object> ch, Call c) {
        // Example for channel 7 without widevine, with streaming token T: url is B +
        // stream/7/index.m3u8?token=T. With widevine it is B + stream/7/manifest.mpd?token=T, and
        // a drm element is added near the end.
        String b = server.base, id = String.valueOf(ch.get("id")), tok = "?token=" + c.session.streamingToken;
        Store.UserState u = c.user;
        StringBuilder x = new StringBuilder("<channel>");
        x.append(el("id", id)).append(el("name", ch.get("name"))).append(el("description", ch.get("description")));
        boolean widevine = Store.num(ch.get("widevine")) == 1;
        x.append(el("url", b + "stream/" + id + (widevine ? "/manifest.mpd" : "/index.m3u8") + tok));
        x.append(el("img", b + "uploads/channels/" + id + "/logo.png")).append(el("live_img", b + "uploads/channels/" + id + "/live.png"));
        // favorite is 1 when the user's favourites hold this channel's id as a number.
        x.append(el("favorite", u.favorites.contains(Store.num(ch.get("id"))) ? 1 : 0)).append(el("number", ch.get("number"))).append(el("rating", ch.get("rating")));
        x.append(el("epg_channel_id", ch.get("epg_channel_id"))).append(el("available", ch.get("available")));
        // audio_only defaults to 0 when absent; the 16:9 aspect is added unless audio_only is the
        // string "1".
        x.append(el("audio_only", ch.containsKey("audio_only") ? ch.get("audio_only") : "0"));
        x.append(el("share_url", b + "share/channel/" + id));
        if (!"1".equals(ch.get("audio_only")))
            x.append(el("display_aspect_height", 9)).append(el("display_aspect_width", 16));
        // subtitles maps each element name to a file suffix. Example: {hr: x} gives an hr element
        // holding B + stream/ID/sub_x.m3u8?token=T.
        Map<String, Object> subs = (Map<String, Object>) ch.get("subtitles");
        if (subs != null) {
            x.append("<assets><linear><closed_captions>");
            for (Map.Entry<String, Object> e : subs.entrySet())
                x.append(el(e.getKey(), b + "stream/" + id + "/sub_" + e.getValue() + ".m3u8" + tok));
            x.append("</closed_captions></linear></assets>");
        }
        x.append("<npvr>").append(el("enabled", Store.num(ch.get("npvr")) == 1 ? "1" : "0"));
        if (Store.num(ch.get("npvr")) == 1) // recording targets: the set-top box (rPVR) and the network (nPVR)
            x.append("<available_targets><target>").append(el("available_target", "IPTV")).append("</target><target>")
                    .append(el("available_target", "OTT")).append("</target></available_targets>");
        x.append("</npvr>");
        Map<String, Object> cu = (Map<String, Object>) ch.get("catchup");
        // A catchup map on the channel means catch-up is enabled; its duration and unit are copied
        // as they are.
        if (cu != null)
            x.append("<catchup>").append(el("enabled", 1)).append(el("duration", cu.get("duration"))).append(el("duration_unit", cu.get("unit")))
                    .append(el("url", b + "stream/" + id + "/catchup.m3u8" + tok)).append("</catchup>");
        x.append("<content_audience>").append(el("is_adult", Store.num(ch.get("adult")) == 1 ? "1" : "0")).append("</content_audience>");
        if (widevine) x.append("<drm>").append(el("widevine_la_url", b + "drm/widevine/license")).append("</drm>");
        // A channel without force_pin gets no element, through el.
        x.append(el("force_pin", ch.get("force_pin")));
        return x.append("</channel>").toString();
    }

    /**
     * home keeps only channels whose recommended value is 1; list sends every channel, in store
     * order.
     */
    private void channels(Call c, boolean home) throws Exception {
        StringBuilder x = new StringBuilder("<response>");
        for (Object o : store.channels) {
            Map<String, Object> ch = (Map<String, Object>) o;
            if (!home || Store.num(ch.get("recommended")) == 1) x.append(channelXml(ch, c));
        }
        Server.sendXml(c.r.ex, 200, x.append("</response>").toString());
    }

    private void favorites(Call c) throws Exception {
        // create and delete look for channel_id in the path, then the query string, then the body
        // as an XML element or a form field. The channel must exist, or else the call gets app
        // code 6. Neither action checks whether the channel is already a favourite, and each
        // answers with the full favourites list.
        if (!c.action.equals("list")) {
            String id = c.p.containsKey("channel_id") ? c.p.get("channel_id") : c.r.query.containsKey("channel_id") ? c.r.query.get("channel_id") : formField(c.r.body, "channel_id");
            Map<String, Object> ch = id == null ? null : store.channel(Store.num(id));
            if (ch == null) { refuse(c, 6, "Nepoznat kanal."); return; }
            if (c.action.equals("create")) c.user.favorites.add(Store.num(id)); else c.user.favorites.remove(Store.num(id));
        }
        StringBuilder x = new StringBuilder("<response>");
        for (Long id : c.user.favorites) x.append(channelXml(store.channel(id), c));
        Server.sendXml(c.r.ex, 200, x.append("</response>").toString());
    }

    /**
     * Tries an XML element first, then a form-encoded body. Example: "a=1&channel_id=5" gives "5"
     * for channel_id. Keys and values are decoded with Server.dec, and a pair without '=' or with
     * an empty key is skipped.
     */
    static String formField(String body, String name) {
        String x = field(body, name);
        if (x != null) return x;
        for (String kv : (body == null ? "" : body).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && Server.dec(kv.substring(0, i)).equals(name)) return Server.dec(kv.substring(i + 1));
        }
        return null;
    }

    // ---------------------------------------------------------------- reminders and recordings

    Store.Reminder recording(Store.UserState u, long npvrId) {
        // Finds the user's reminder whose network recording id is npvrId. 0 never matches, and
        // here only npvr_reminder gets a non-zero npvrId. It locks the user, as the other readers
        // and writers of reminders do.
        if (u == null) return null;
        synchronized (u) {
            for (Store.Reminder r : u.reminders) if (r.npvrId == npvrId && npvrId != 0) return r;
        }
        return null;
    }

    /** How far back a network recording may reach: the channel's catch-up window (0 without catch-up). */
    private static long catchupSeconds(Map<String, Object> ch) {
        // Example: duration 7 with unit days gives 604800. Any unit other than "days" counts as
        // hours, so 48 of them gives 172800.
        Map<String, Object> cu = (Map<String, Object>) ch.get("catchup");
        if (cu == null) return 0;
        return Store.num(cu.get("duration")) * ("days".equals(cu.get("unit")) ? 86400 : 3600);
    }

    /**
     * JSON bodies may ask for any of the three types; XML bodies always create a plain reminder.
     * The checks run in order and the first failure wins. For a programme that started ten minutes
     * ago, a plain reminder is refused, rpvr passes, and npvr passes when the channel has nPVR.
     * For one that has already ended, rpvr is refused, and npvr passes only when its start lies
     * within the channel's catch-up window.
     */
    private void createReminder(Call c) throws Exception {
        String type, prog, chan;
        if (c.json) {
            Object body = Json.parse(c.r.body.isEmpty() ? "{}" : c.r.body);
            // A missing JSON field becomes the string "null". That then fails the type or digit
            // checks below, so prog and chan are never null on this path.
            type = String.valueOf(Json.find(body, "reminder_type"));
            prog = String.valueOf(Json.find(body, "programe_id"));
            chan = String.valueOf(Json.find(body, "channel_id"));
        } else {
            type = "reminder";
            prog = field(c.r.body, "programe_id");
            chan = field(c.r.body, "channel_id");
        }
        String err = null;
        EpgDb.Prog p = null;
        Map<String, Object> ch = null;
        if (!type.equals("reminder") && !type.equals("npvr_reminder") && !type.equals("rpvr_reminder")) err = "Nepoznata vrsta podsjetnika.";
        else if (prog == null || !prog.matches("\\d+") || chan == null || !chan.matches("\\d+")) err = "Nedostaju programe_id ili channel_id.";
        else {
            p = server.epg.find(Long.parseLong(prog));
            ch = store.channel(Long.parseLong(chan));
            long now = System.currentTimeMillis() / 1000;
            // The programme must belong to the channel: the channel's epg_channel_id must equal
            // the programme's.
            if (p == null || ch == null || Store.num(ch.get("epg_channel_id")) != p.epgChannelId) err = "Emisija ne postoji na tom kanalu.";
            else if (type.equals("reminder") && p.start <= now) err = "Emisija je već počela.";
            else if (type.equals("npvr_reminder") && Store.num(ch.get("npvr")) != 1) err = "Snimanje nije dostupno na ovom kanalu.";
            else if (type.equals("rpvr_reminder") && p.stop <= now) err = "Emisija je već završila.";
            else if (type.equals("npvr_reminder") && p.stop <= now && p.start < now - catchupSeconds(ch)) err = "Emisija je izvan razdoblja snimanja.";
            else if (type.equals("rpvr_reminder") && c.user.profile.get("external_username") == null) err = "Postavke snimanja nisu spremljene.";
        }
        Store.Reminder r = null;
        // The duplicate check and the insert share the user's lock, so two concurrent creates for
        // the same programme and type cannot both pass. A programme may hold one reminder of each
        // type.
        if (err == null) synchronized (c.user) {
            for (Store.Reminder o : c.user.reminders)
                if (o.programmeId == p.id && o.type.equals(type)) err = "Već postoji.";
            if (err == null) {
                r = new Store.Reminder();
                // Ids come from the store-wide counter. The network recording id is 800000 plus
                // that id, so reminder 42 gets npvrId 800042, which vodCatalog later accepts as a
                // video id.
                r.id = store.nextId.incrementAndGet();
                r.type = type;
                r.programmeId = p.id;
                r.channelId = Store.num(ch.get("id"));
                if (type.equals("npvr_reminder")) r.npvrId = 800000 + r.id;
                c.user.reminders.add(r);
            }
        }
        if (c.json) {
            // JSON errors are HTTP 406 with a message. XML errors are 406 with app code 7, and XML
            // success returns the new reminder.
            Server.sendJson(c.r.ex, err != null ? 406 : 200, err != null ? obj("error", obj("message", err)) : obj("message", "ok", "id", r.id));
        } else if (err != null) Server.sendXml(c.r.ex, 406, error(7, err));
        else Server.sendXml(c.r.ex, 200, "<response>" + reminderXml(r) + "</response>");
    }

    private String reminderXml(Store.Reminder r) {
        // category is the name from the EPG categories list of [id, name] pairs whose id matches
        // the show's c value, and it is empty when none matches. The description is the show's d
        // value.
        EpgDb.Prog p = server.epg.find(r.programmeId);
        String category = "";
        for (Object o : (List<Object>) store.epg.get("categories"))
            if (Store.num(((List<Object>) o).get(0)) == Store.num(p.show.get("c"))) category = String.valueOf(((List<Object>) o).get(1));
        return "<reminder>" + el("id", r.id) + el("programe_id", r.programmeId) + el("channel_id", r.channelId) + el("title", p.title())
                + el("start", p.start) + el("stop", p.stop) + el("description", p.show.get("d")) + el("category", category)
                + el("cover_image_url", server.base + "images/epg/epg_program_id/" + p.id) + el("reminder_type", r.type) + "</reminder>";
    }

    private void listReminders(Call c) throws Exception {
        // Filters by reminder_type, a plain reminder when absent, and by channel when the path's
        // id is non-zero. The matches are copied under the lock and rendered after it.
        String type = c.p.containsKey("reminder_type") ? c.p.get("reminder_type") : "reminder";
        long channel = Store.num(c.p.get("id"));
        List<Store.Reminder> list = new ArrayList<>();
        synchronized (c.user) {
            for (Store.Reminder r : c.user.reminders)
                if (r.type.equals(type) && (channel == 0 || r.channelId == channel)) list.add(r);
        }
        if (!c.json) {
            StringBuilder x = new StringBuilder("<response>");
            for (Store.Reminder r : list) x.append(reminderXml(r));
            Server.sendXml(c.r.ex, 200, x.append("</response>").toString());
            return;
        }
        // EpgDb.local renders the epoch seconds in EpgDb.DB_TIME form, and they are parsed back
        // and rewritten in this pattern. The hour is not padded, so nine in the morning reads
        // 9:05:00.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss");
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Store.Reminder r : list) {
            EpgDb.Prog p = server.epg.find(r.programmeId);
            Map<String, Object> ch = store.channel(r.channelId);
            // recorded is "1" once the programme's stop time has passed, whatever the type;
            // npvr_id is null for reminders without a recording.
            out.add(obj("id", String.valueOf(r.id), "programe_id", String.valueOf(r.programmeId), "npvr_id", r.npvrId == 0 ? null : String.valueOf(r.npvrId),
                    "recorded", p.stop <= now ? "1" : "0", "title", p.title(), "description", p.show.get("d"),
                    "icon", server.base + "images/epg/epg_program_id/" + p.id, "channel_id", String.valueOf(r.channelId),
                    "channel_name", ch.get("name"), "reminder_type", r.type,
                    "start", java.time.LocalDateTime.parse(EpgDb.local(p.start), EpgDb.DB_TIME).format(f),
                    "stop", java.time.LocalDateTime.parse(EpgDb.local(p.stop), EpgDb.DB_TIME).format(f)));
        }
        Server.sendJson(c.r.ex, 200, obj("reminder", out));
    }

    private void deleteReminder(Call c) throws Exception {
        // Only the caller's own reminders can be removed, by the id in the path. JSON answers 200
        // either way, with error as a plain string; XML uses 406 with app code 8.
        long id = Store.num(c.p.get("id"));
        boolean removed;
        synchronized (c.user) { removed = c.user.reminders.removeIf(r -> r.id == id); }
        if (c.json) Server.sendJson(c.r.ex, 200, removed ? obj("message", "ok") : obj("error", "Podsjetnik ne postoji."));
        else if (removed) Server.sendXml(c.r.ex, 200, message("ok"));
        else Server.sendXml(c.r.ex, 406, error(8, "Podsjetnik ne postoji."));
    }

    // ---------------------------------------------------------------- VOD, purchases, ratings

    private void vodCatalog(Call c) throws Exception {
        // structure returns the category tree. search picks by the first key group present:
        // category_id, then video_id or video, then video_title, genre_id and credit_id. Among the
        // last three, the loop does not stop, so the last one present wins.
        if (c.action.equals("structure")) { Server.sendJson(c.r.ex, 200, obj("categories", vod.categories(c.session.sid, c.user))); return; }
        if (!c.action.equals("search")) { Server.send(c.r.ex, 404, "text/plain", new byte[0]); return; }
        String sid = c.session.sid;
        Object out = null;
        if (c.p.containsKey("category_id")) out = vod.category((int) Store.num(c.p.get("category_id")), sid, c.user);
        else if (c.p.containsKey("video_id") || c.p.containsKey("video")) {
            long id = Store.num(c.p.containsKey("video_id") ? c.p.get("video_id") : c.p.get("video"));
            // A video id equal to one of the user's nPVR ids plays that recording instead of a
            // catalogue video. It is available only after the programme has ended; before that the
            // call gets app code 10.
            Store.Reminder rec = recording(c.user, id);
            if (rec != null) {
                EpgDb.Prog p = server.epg.find(rec.programmeId);
                if (p.stop > System.currentTimeMillis() / 1000) { refuse(c, 10, "Snimka još nije dostupna."); return; }
                out = vod.npvrVideo(rec, p);
            } else out = vod.single((int) id, sid, c.user);
        } else for (String k : new String[]{"video_title", "genre_id", "credit_id"})
            if (c.p.containsKey(k)) out = vod.search(k, c.p.get(k), sid, c.user);
        if (out == null) { c.json = true; refuse(c, 404, "Nije pronađeno."); return; }
        Server.sendJson(c.r.ex, 200, out);
    }

    /**
     * Always JSON. list and transaction_log are read under the user's lock. content_buy_options
     * offers one VOD-<id> code for a paid video, and create takes that code.
     */
    private void purchase(Call c) throws Exception {
        c.json = true;
        Store.UserState u = c.user;
        switch (c.action) {
            case "list": {
                List<Object> l = new ArrayList<>();
                synchronized (u) { for (Integer id : u.purchased) l.add(obj("id", id)); }
                Server.sendJson(c.r.ex, 200, obj("purchased_contents", l));
                return;
            }
            case "transaction_log": {
                synchronized (u) { Server.sendJson(c.r.ex, 200, obj("transactions", new ArrayList<Object>(u.transactions))); }
                return;
            }
            case "content_buy_options": {
                Map<String, Object> v = vod.video((int) Store.num(c.p.get("video_id")));
                if (v == null) { refuse(c, 404, "Nepoznat video."); return; }
                List<Object> opts = new ArrayList<>();
                // A video that vod.paid does not count as paid gets an empty buy_options list.
                // purchased tells whether the user already owns it.
                if (vod.paid(v)) opts.add(obj("offer_code", "VOD-" + v.get("id"), "title", v.get("title"), "price", v.get("price"),
                        "currency", store.config.get("currency"), "duration", "48h"));
                Server.sendJson(c.r.ex, 200, obj("buy_options", opts, "purchased", u.purchased.contains((int) Store.num(v.get("id")))));
                return;
            }
            default: { // create
                // Example: offer_code "VOD-12" buys video 12 when it exists and vod.paid accepts
                // it. Any other code, including one for an unpaid video, gives 406.
                Object code = c.r.body.isEmpty() ? null : Json.find(Json.parse(c.r.body), "offer_code");
                String s = code == null ? "" : code.toString();
                Map<String, Object> v = s.startsWith("VOD-") && s.substring(4).matches("\\d+") ? vod.video(Integer.parseInt(s.substring(4))) : null;
                if (v == null || !vod.paid(v)) { Server.sendJson(c.r.ex, 406, obj("error", obj("message", "Nepoznata ponuda."))); return; }
                int id = (int) Store.num(v.get("id"));
                // The check and the add share the user's lock, so a second purchase of the same
                // video gives 406. Transaction ids count up from 1 for each user.
                synchronized (u) {
                    if (u.purchased.contains(id)) { Server.sendJson(c.r.ex, 406, obj("error", obj("message", "Sadržaj je već kupljen."))); return; }
                    u.purchased.add(id);
                    u.transactions.add(obj("id", u.transactions.size() + 1, "title", v.get("title"), "date", Store.now(),
                            "price", v.get("price") + " " + store.config.get("currency")));
                }
                Server.sendJson(c.r.ex, 200, obj("message", "ok", "purchased_content", obj("id", id)));
            }
        }
    }

    private void rating(Call c) throws Exception {
        // Always JSON. create needs an existing video_id and a grade from 1 to 5; a missing grade
        // counts as 0 and is refused. A new grade replaces the user's earlier grade for that
        // video.
        c.json = true;
        Store.UserState u = c.user;
        if (c.action.equals("list")) {
            List<Object> l = new ArrayList<>();
            synchronized (u) { for (Map.Entry<Integer, Integer> e : u.grades.entrySet()) l.add(obj("id", e.getKey(), "grade", e.getValue())); }
            Server.sendJson(c.r.ex, 200, obj("rated_contents", l));
            return;
        }
        Object body = c.r.body.isEmpty() ? null : Json.parse(c.r.body);
        Object vid = Json.find(body, "video_id"), grade = Json.find(body, "grade");
        long g = grade == null ? 0 : Store.num(grade);
        if (vid == null || vod.video((int) Store.num(vid)) == null || g < 1 || g > 5) {
            Server.sendJson(c.r.ex, 406, obj("error", obj("message", "Neispravna ocjena.")));
            return;
        }
        synchronized (u) { u.grades.put((int) Store.num(vid), (int) g); }
        Server.sendJson(c.r.ex, 200, obj("message", "ok"));
    }
}
