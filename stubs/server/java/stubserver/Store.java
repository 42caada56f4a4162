// Stand-in for the operator's server: its data files (read once) and the state it keeps in memory
// (sessions, logins, devices, reminders and recordings, purchases, ratings, favourites).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("unchecked")
public class Store {

    public static class Session {
        String sid, uuid, os, osVersion, appVersion, deviceModel, remote;
        Long userId;
        String sessionToken, streamingToken, accessToken;
        boolean activated;
    }

    public static class Reminder {
        long id, programmeId, channelId, npvrId;
        String type; // reminder, npvr_reminder, rpvr_reminder
    }

    public static class UserState {
        Map<String, Object> profile;
        final List<Map<String, Object>> devices = new ArrayList<>();
        final List<Reminder> reminders = new ArrayList<>();
        final Set<Integer> purchased = new LinkedHashSet<>();
        final List<Map<String, Object>> transactions = new ArrayList<>();
        final Map<Integer, Integer> grades = new LinkedHashMap<>();
        final Set<Long> favorites = new LinkedHashSet<>();
    }

    final File dir;
    final Map<String, Object> config, epg, vod, l10n;
    final List<Object> channels;
    final Map<Long, UserState> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final AtomicLong nextId = new AtomicLong(500);
    /** Installation ids handed out by identify to devices that are not installed for any user yet. */
    final Map<String, String> installIds = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(File dir) throws IOException {
        this.dir = dir;
        config = (Map<String, Object>) read("config.json");
        epg = (Map<String, Object>) read("epg.json");
        vod = (Map<String, Object>) read("vod.json");
        l10n = (Map<String, Object>) read("l10n.json");
        channels = (List<Object>) read("channels.json");
        for (Object o : (List<Object>) read("users.json")) {
            UserState u = new UserState();
            u.profile = new LinkedHashMap<>((Map<String, Object>) o);
            u.profile.put("updated_at", now());
            users.put(num(u.profile.get("id")), u);
        }
        for (Object o : (List<Object>) read("devices.json")) {
            Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) o);
            UserState u = users.get(num(d.remove("user")));
            if (u == null) continue;
            d.put("id", String.valueOf(nextId.incrementAndGet()));
            u.devices.add(d);
        }
    }

    Object read(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    byte[] readBytes(String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    static long num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).longValue();
        String s = o.toString().trim();
        return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? null : v.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String sha1(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes())) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Session identify(String uuid) {
        Session s = new Session();
        s.sid = token();
        s.uuid = uuid;
        sessions.put(s.sid, s);
        return s;
    }

    /** The device's installation id (identify's application_id): its entry's id, or one kept for its first login. */
    synchronized String installationId(String uuid) {
        for (UserState u : users.values())
            for (Map<String, Object> d : u.devices)
                if (uuid.equals(d.get("uuid"))) return String.valueOf(d.get("id"));
        return installIds.computeIfAbsent(uuid, k -> String.valueOf(nextId.incrementAndGet()));
    }

    /** The user whose installation this device is, or null for a new device. */
    synchronized UserState ownerOfDevice(String uuid) {
        for (UserState u : users.values())
            for (Map<String, Object> d : u.devices)
                if (uuid.equals(d.get("uuid"))) return u;
        return null;
    }

    /** Finds an account by user name, e-mail or "user@subscriberId" and checks the password. */
    synchronized UserState findUser(String login, String password) {
        if (login == null) return null;
        for (UserState u : users.values()) {
            Map<String, Object> p = u.profile;
            boolean match = login.equalsIgnoreCase(str(p, "username")) || login.equalsIgnoreCase(str(p, "email"));
            int at = login.lastIndexOf('@');
            if (!match && at > 0) {
                String name = login.substring(0, at), sub = login.substring(at + 1);
                match = (name.equalsIgnoreCase(str(p, "username")) || name.equalsIgnoreCase(str(p, "email")))
                        && (sub.equals(str(p, "subscriber_id")) || sub.equals(str(p, "external_id")));
            }
            if (match) return password != null && password.equals(str(p, "password")) ? u : null;
        }
        return null;
    }

    synchronized UserState findByToken(String field, String token) {
        if (token == null || token.isEmpty()) return null;
        for (UserState u : users.values())
            if (token.equals(str(u.profile, field))) return u;
        return null;
    }

    /** Logs the user in on the session; returns an error text when the device limit forbids it. */
    synchronized String login(Session s, UserState u) {
        Map<String, Object> device = null;
        for (Map<String, Object> d : u.devices)
            if (s.uuid.equals(d.get("uuid"))) device = d;
        if (device == null) {
            long max = num(u.profile.get("max_allowed_devices"));
            if (u.devices.size() >= max)
                return "Dosegnut je najveći broj uređaja (" + max + "). Uklonite jedan od aktivnih uređaja.";
            UserState other = ownerOfDevice(s.uuid);
            String id = installationId(s.uuid);
            if (other != null) other.devices.removeIf(d -> s.uuid.equals(d.get("uuid")));
            device = new LinkedHashMap<>();
            device.put("id", id);
            device.put("uuid", s.uuid);
            device.put("installation_date", now());
            u.devices.add(device);
        }
        device.put("os", s.os == null ? "Android" : s.os);
        device.put("os_version", s.osVersion == null ? "" : s.osVersion);
        device.put("application", "HomeTV");
        device.put("application_version", s.appVersion == null ? "" : s.appVersion);
        device.put("device_model", s.deviceModel == null ? "Android" : s.deviceModel);
        device.put("remote_address", s.remote);
        device.put("last_access_date", now());
        s.userId = num(u.profile.get("id"));
        s.sessionToken = token();
        s.streamingToken = token();
        s.accessToken = sha1(s.uuid + s.sessionToken);
        return null;
    }

    synchronized void logout(Session s) {
        s.userId = null;
        s.sessionToken = s.streamingToken = s.accessToken = null;
    }

    UserState user(Session s) {
        return s == null || s.userId == null ? null : users.get(s.userId);
    }

    /** The logged-in session whose secure streaming token this is. */
    Session byStreamingToken(String token) {
        if (token == null) return null;
        for (Session s : sessions.values())
            if (token.equals(s.streamingToken)) return s;
        return null;
    }

    Map<String, Object> channel(long id) {
        for (Object o : channels) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (num(c.get("id")) == id) return c;
        }
        return null;
    }
}
