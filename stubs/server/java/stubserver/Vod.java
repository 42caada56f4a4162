// Stand-in for the operator's server: the VOD catalogue of vod.json as the app's Gson classes read
// it (categories, listings with alternatives, videos), searches, purchases and ratings per user.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Json.obj;

@SuppressWarnings("unchecked")
class Vod {

    private final Server server;
    private final Store store;

    Vod(Server server) {
        this.server = server;
        this.store = server.store;
    }

    private List<Object> list(String key) { return (List<Object>) store.vod.get(key); }

    /** Search base of a session: `{vsc}`, and the prefix of category, video, credit and genre URLs. */
    String searchBase(String sid) { return server.base + "client_api.php/vod_catalog/search/session_id/" + sid; }

    String imagesBase() { return server.base + "images/vod"; }

    Map<String, Object> video(int id) {
        for (Object o : list("videos")) if (Store.num(((Map<String, Object>) o).get("id")) == id) return (Map<String, Object>) o;
        return null;
    }

    private String name(String table, Object id) {
        for (Object o : list(table)) {
            List<Object> row = (List<Object>) o;
            if (Store.num(row.get(0)) == Store.num(id)) return row.get(1).toString();
        }
        return "";
    }

    boolean paid(Map<String, Object> v) { return Double.parseDouble(Store.str(v, "price")) > 0; }

    /** Whether the user may watch the whole video: free, payment service off, or purchased. */
    boolean available(Store.UserState u, int id) {
        Map<String, Object> v = video(id);
        boolean payment = "1".equals(Store.str((Map<String, Object>) store.config.get("services"), "payment"));
        return v != null && (!payment || !paid(v) || (u != null && u.purchased.contains(id)));
    }

    List<Object> categories(String sid, Store.UserState u) {
        List<Object> codes = new ArrayList<>();
        if (u != null) for (Object p : (List<Object>) u.profile.get("packages")) codes.add(((List<Object>) p).get(1));
        List<Object> out = new ArrayList<>();
        for (Object o : list("categories")) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (c.containsKey("package") && !codes.contains(c.get("package"))) continue; // a section of a package the user lacks
            out.add(obj("id", c.get("id"), "parent_id", c.get("parent_id"), "name", c.get("name"), "uriid", c.get("uriid"),
                    "thumbnail", server.base + "images/vod/category_id/" + c.get("id") + "/format/thumbnail",
                    "hidden_in_menu", Boolean.TRUE.equals(c.get("hidden_in_menu")),
                    "url", searchBase(sid) + "/category_id/" + c.get("id")));
        }
        return out;
    }

    Map<String, Object> videoJson(Map<String, Object> v, String sid, Store.UserState u) {
        int id = (int) Store.num(v.get("id"));
        String sb = searchBase(sid), img = imagesBase() + "/video_id/" + id + "/format/";
        List<Object> genres = new ArrayList<>();
        for (Object g : (List<Object>) v.get("genres"))
            genres.add(obj("id", g, "name", name("genres", g), "url", sb + "/genre_id/" + g));
        Map<String, Object> credits = obj();
        for (String role : new String[]{"actors", "directors", "writers"}) {
            List<Object> people = new ArrayList<>();
            for (Object p : (List<Object>) v.get(role))
                people.add(obj("name", name("people", p), "id", p, "url", sb + "/credit_id/" + p));
            credits.put(role, people);
        }
        String title = Store.str(v, "title"), summary = Store.str(v, "summary");
        Integer grade = u == null ? null : u.grades.get(id);
        String tok = "?token={TOKEN}";
        return obj("id", id, "url", sb + "/video/" + id,
                "title", obj("title_brief", title, "title_medium", title, "title_long", title,
                        "summary_short", summary, "summary_medium", summary, "summary_long", summary),
                "properties", obj("tags", new ArrayList<>(), "genres", genres, "year", v.get("year"),
                        "display_run_time", v.get("run"), "show_type", v.get("type"), "country_of_origin", v.get("country")),
                "still_images", obj("thumbnail", obj("url", img + "thumbnail"), "poster", obj("url", img + "poster"),
                        "box-cover", obj("url", img + "cover")),
                "credits", credits,
                "parental_control", obj("system", "HR", "rating", v.get("rating")),
                "video_assets", obj(
                        "movie", list(obj("closed_captioning", false, "name", v.get("run"), "url", server.base + "vod/" + id + "/movie.m3u8" + tok)),
                        "preview", list(obj("closed_captioning", false, "name", "00:00:30", "url", server.base + "vod/" + id + "/preview.m3u8" + tok))),
                "user_rating", grade != null ? String.valueOf(grade) : v.get("grade"),
                "share_url", server.base + "share/video/" + id,
                "price", v.get("price"), "offer_code", "VOD-" + id);
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object i : items) l.add(i);
        return l;
    }

    private static Map<String, Object> listing(Object id, Object name, Object template, List<Object> alternatives) {
        return obj("id", id, "name", name, "display_template", template, "alternatives", alternatives);
    }

    /** The response for a category: its listings and every video they name. */
    Map<String, Object> category(int categoryId, String sid, Store.UserState u) {
        List<Object> listings = new ArrayList<>(), ids = new ArrayList<>();
        for (Object o : list("listings")) {
            Map<String, Object> l = (Map<String, Object>) o;
            if (Store.num(l.get("category")) != categoryId) continue;
            List<Object> alts = new ArrayList<>();
            for (Object a : (List<Object>) l.get("alternatives")) {
                List<Object> alt = (List<Object>) a;
                alts.add(obj("name", alt.get(0), "list", alt.get(1)));
                for (Object id : (List<Object>) alt.get(1)) if (!ids.contains(id)) ids.add(id);
            }
            listings.add(listing(l.get("id"), l.get("name"), l.get("display_template"), alts));
        }
        return result(listings, ids, new ArrayList<>(), sid, u);
    }

    private Map<String, Object> result(List<Object> listings, List<Object> ids, List<Object> single, String sid, Store.UserState u) {
        List<Object> videos = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> v = video((int) Store.num(id));
            if (v != null) videos.add(videoJson(v, sid, u));
        }
        return obj("video_listings", listings, "videos", videos, "video", single);
    }

    /** Videos matching a filter, as one listing of search results (template 2). */
    Map<String, Object> search(String what, String value, String sid, Store.UserState u) {
        List<Object> ids = new ArrayList<>();
        for (Object o : list("videos")) {
            Map<String, Object> v = (Map<String, Object>) o;
            boolean m;
            switch (what) {
                case "video_title": m = Store.str(v, "title").toLowerCase().contains(value.toLowerCase()); break;
                case "genre_id": m = ((List<Object>) v.get("genres")).contains(Store.num(value)); break;
                case "credit_id": {
                    long p = Store.num(value);
                    m = ((List<Object>) v.get("actors")).contains(p) || ((List<Object>) v.get("directors")).contains(p)
                            || ((List<Object>) v.get("writers")).contains(p);
                    break;
                }
                default: m = false;
            }
            if (m) ids.add(v.get("id"));
        }
        String name = what.equals("genre_id") ? name("genres", value) : what.equals("credit_id") ? name("people", value) : value;
        List<Object> listings = list(listing(0, name, 2, list(obj("name", name, "list", ids))));
        return result(listings, ids, new ArrayList<>(), sid, u);
    }

    /** One video in "video" (and "videos"), with a listing of others from its category. */
    Map<String, Object> single(int id, String sid, Store.UserState u) {
        Map<String, Object> v = video(id);
        if (v == null) return null;
        List<Object> related = new ArrayList<>(), ids = new ArrayList<>();
        ids.add((long) id);
        for (Object o : list("listings")) {
            Map<String, Object> l = (Map<String, Object>) o;
            List<Object> all = (List<Object>) ((List<Object>) ((List<Object>) l.get("alternatives")).get(0)).get(1);
            if (all.contains((long) id) && related.isEmpty()) {
                List<Object> others = new ArrayList<>(all);
                others.remove((long) id);
                if (!others.isEmpty()) {
                    related.add(listing(l.get("id"), l.get("name"), 2, list(obj("name", l.get("name"), "list", others))));
                    ids.addAll(others);
                }
            }
        }
        return result(related, ids, list(videoJson(v, sid, u)), sid, u);
    }

    /** A recording as model.NpvrVideo reads it (DASH with Widevine). */
    Map<String, Object> npvrVideo(Store.Reminder rec, EpgDb.Prog p) {
        String title = p.title(), summary = Store.str(p.show, "d");
        Map<String, Object> movie = obj("id", String.valueOf(rec.npvrId),
                "url", server.base + "vod/npvr/" + rec.npvrId + "/manifest.mpd?token={TOKEN}",
                "drm", obj("protected", 1, "widevine_la_url", server.base + "drm/widevine/license"),
                "duration", String.valueOf((p.stop - p.start) / 60), "audio", new ArrayList<>(), "closed_captions", new ArrayList<>(),
                "npvr", true);
        Map<String, Object> video = obj("id", String.valueOf(rec.npvrId),
                "title", obj("title_long", title, "title_medium", title, "title_brief", title,
                        "summary_long", summary, "summary_medium", summary, "summary_short", summary),
                "properties", obj("display_run_time", String.valueOf((p.stop - p.start) / 60), "genres", new ArrayList<>(), "tags", new ArrayList<>()),
                "video_assets", obj("movie", list(movie), "preview", new ArrayList<>(), "barker", new ArrayList<>()),
                "parental_control", obj("rating", p.show.containsKey("r") ? p.show.get("r") : ""),
                "user_rating", "0", "audio_only", false, "is_hd", true,
                "share_url", server.base + "share/recording/" + rec.npvrId);
        return obj("video_listings", new ArrayList<>(), "video", list(video), "videos", list(video),
                "timestamp", System.currentTimeMillis() / 1000);
    }
}
