// Stand-in for the operator's server: expands the programme template of epg.json over days in
// local time and builds the zipped SQLite EPG database the app downloads.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class EpgDb {

    public static class Prog {
        long id, epgChannelId, start, stop; // start, stop in epoch seconds
        Map<String, Object> show;
        String title() { return Store.str(show, "t"); }
    }

    static final DateTimeFormatter DB_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Store store;
    private final Map<String, byte[]> zips = new HashMap<>();
    private final Map<String, Long> builtAt = new HashMap<>();
    private final Map<String, LocalDate> builtFor = new HashMap<>();

    EpgDb(Store store) { this.store = store; }

    /** Programmes of one EPG channel on one local day; ids encode channel, day and position. */
    List<Prog> day(long epgChannelId, LocalDate date) {
        List<Prog> out = new ArrayList<>();
        List<Object> sched = (List<Object>) ((Map<String, Object>) store.epg.get("schedules")).get(String.valueOf(epgChannelId));
        if (sched == null || sched.isEmpty()) return out;
        Map<String, Object> shows = (Map<String, Object>) store.epg.get("shows");
        ZoneId zone = ZoneId.systemDefault();
        long t = date.atStartOfDay(zone).toEpochSecond();
        long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        long epochDay = date.toEpochDay();
        int k = (int) (epochDay % sched.size());
        for (int n = 0; t < end && n < 999; n++) {
            List<Object> slot = (List<Object>) sched.get((k + n) % sched.size());
            Prog p = new Prog();
            p.id = epgChannelId * 1000000L + (epochDay % 1000) * 1000 + n;
            p.epgChannelId = epgChannelId;
            p.start = t;
            p.stop = Math.min(end, t + Store.num(slot.get(1)) * 60);
            p.show = (Map<String, Object>) shows.get(slot.get(0).toString());
            out.add(p);
            t = p.stop;
        }
        return out;
    }

    /** Finds a programme by its id (as written in the database), or null. */
    Prog find(long id) {
        long epgChannelId = id / 1000000L;
        int dayMod = (int) ((id / 1000) % 1000), n = (int) (id % 1000);
        long today = LocalDate.now().toEpochDay();
        for (long d = today - 400; d <= today + 400; d++) {
            if (d % 1000 != dayMod) continue;
            List<Prog> list = day(epgChannelId, LocalDate.ofEpochDay(d));
            return n < list.size() ? list.get(n) : null;
        }
        return null;
    }

    static String local(long epochSeconds) {
        return ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault()).format(DB_TIME);
    }

    static String offset(long epochSeconds) {
        int secs = ZoneId.systemDefault().getRules().getOffset(Instant.ofEpochSecond(epochSeconds)).getTotalSeconds();
        int a = Math.abs(secs) / 60;
        return String.format("%s%02d%02d", secs < 0 ? "-" : "+", a / 60, a % 60);
    }

    /** Last-Modified of the named database, in epoch ms (builds it when needed). */
    synchronized long lastModified(String name) throws Exception {
        zip(name);
        return builtAt.get(name);
    }

    synchronized void retitle(String show, String title) {
        ((Map<String, Object>) ((Map<String, Object>) store.epg.get("shows")).get(show)).put("t", title);
        zips.clear();
    }

    /** The zip holding one SQLite file named like the database; rebuilt when the local day changes. */
    synchronized byte[] zip(String name) throws Exception {
        LocalDate today = LocalDate.now();
        if (zips.containsKey(name) && today.equals(builtFor.get(name))) return zips.get(name);
        boolean mini = name.contains("mini");
        File f = File.createTempFile("epg", ".sqlite");
        f.delete();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f.getAbsolutePath())) {
            build(c, today, mini ? 1 : 7);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(Files.readAllBytes(f.toPath()));
            z.closeEntry();
        }
        f.delete();
        zips.put(name, bytes.toByteArray());
        builtAt.put(name, System.currentTimeMillis() / 1000 * 1000);
        builtFor.put(name, today);
        return zips.get(name);
    }

    private void build(Connection c, LocalDate today, int days) throws Exception {
        c.setAutoCommit(false);
        try (Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE android_metadata (locale TEXT)");
            st.executeUpdate("INSERT INTO android_metadata VALUES ('en_US')");
            st.executeUpdate("CREATE TABLE epg_program (id INTEGER PRIMARY KEY, program_id TEXT, epg_channel_id INTEGER,"
                    + " start TEXT, stop TEXT, timezone TEXT, title TEXT, sub_title TEXT, original_title TEXT, description TEXT,"
                    + " episode_num TEXT, season TEXT, episode TEXT, part TEXT, parts_num TEXT, star_rating TEXT, date INTEGER,"
                    + " rating TEXT, epg_program_category_id INTEGER, disable_catchup TEXT)");
            st.executeUpdate("CREATE INDEX epg_program_channel_start ON epg_program (epg_channel_id, start)");
            st.executeUpdate("CREATE TABLE epg_program_category_set (id INTEGER PRIMARY KEY, name TEXT, icon TEXT, use_as_filter INTEGER NOT NULL DEFAULT 0)");
            st.executeUpdate("CREATE TABLE genre (id INTEGER PRIMARY KEY, name TEXT)");
            st.executeUpdate("CREATE TABLE epg_program_has_genre (epg_program_id INTEGER, genre_id INTEGER)");
            st.executeUpdate("CREATE TABLE credit (id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, type TEXT)");
            st.executeUpdate("CREATE TABLE epg_program_has_credit (epg_program_id INTEGER, credit_id INTEGER)");
            st.executeUpdate("PRAGMA user_version = 1");
        }
        insertRows(c, "INSERT INTO epg_program_category_set VALUES (?,?,?,?)", (List<Object>) store.epg.get("categories"));
        insertRows(c, "INSERT INTO genre VALUES (?,?)", (List<Object>) store.epg.get("genres"));
        insertRows(c, "INSERT INTO credit VALUES (?,?,?,?)", (List<Object>) store.epg.get("credits"));
        try (PreparedStatement p = c.prepareStatement("INSERT INTO epg_program VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
             PreparedStatement g = c.prepareStatement("INSERT INTO epg_program_has_genre VALUES (?,?)");
             PreparedStatement cr = c.prepareStatement("INSERT INTO epg_program_has_credit VALUES (?,?)")) {
            for (String ch : ((Map<String, Object>) store.epg.get("schedules")).keySet()) {
                for (int d = -days; d <= days; d++) {
                    for (Prog pr : day(Long.parseLong(ch), today.plusDays(d))) {
                        Map<String, Object> s = pr.show;
                        String ep = Store.str(s, "ep");
                        Object[] v = {pr.id, String.valueOf(pr.id), pr.epgChannelId, local(pr.start), local(pr.stop), offset(pr.start),
                                s.get("t"), s.get("st"), s.get("ot"), s.get("d"), ep, s.get("season"), s.get("episode"),
                                null, null, s.get("star"), s.get("y"), s.containsKey("r") ? s.get("r") : "",
                                s.get("c"), s.containsKey("g") && ((List<Object>) s.get("g")).contains(8L) ? "1" : "0"};
                        for (int i = 0; i < v.length; i++) p.setObject(i + 1, v[i]);
                        p.addBatch();
                        for (Object id : list(s.get("g"))) { g.setLong(1, pr.id); g.setLong(2, Store.num(id)); g.addBatch(); }
                        for (Object id : list(s.get("cr"))) { cr.setLong(1, pr.id); cr.setLong(2, Store.num(id)); cr.addBatch(); }
                    }
                }
            }
            p.executeBatch();
            g.executeBatch();
            cr.executeBatch();
        }
        c.commit();
    }

    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static void insertRows(Connection c, String sql, List<Object> rows) throws Exception {
        try (PreparedStatement p = c.prepareStatement(sql)) {
            for (Object r : rows) {
                List<Object> row = (List<Object>) r;
                for (int i = 0; i < row.size(); i++) p.setObject(i + 1, row.get(i));
                p.addBatch();
            }
            p.executeBatch();
        }
    }
}
