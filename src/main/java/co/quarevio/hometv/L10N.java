/*
 * Serves user-interface texts by key from a map that a background thread loads from identify's
 * language source for the selected language. setSource must run before selectLanguage, and until a
 * load finishes getTarget returns the caller's default, or the key itself. Each load builds a new
 * map and swaps it in whole through the volatile field, so readers on other threads see either the
 * old set of texts or the new one, never a partly filled map.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.debbuging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Texts of the user interface. They come from identify's language_source, a JSON object of
 * key ("messages/lbl_error") to text, loaded for the selected language; a key without a text
 * gives the caller's default.
 */
public class L10N {

    private static final String TAG = "L10N";

    private static String source;
    private static String language;
    private static volatile Map<String, String> texts = new HashMap<>();

    /** identify's language_source; "{language}" in it is filled with the selected language. */
    public static void setSource(String url) {
        source = url;
    }

    public static String getTarget(String key) {
        // Falls back to the key itself, so a missing text shows as, for example,
        // "messages/lbl_ok".
        return getTarget(key, key);
    }

    public static String getTarget(String key, String defaultText) {
        String text = texts.get(key);
        return text != null ? text : defaultText;
    }

    /** Loads the texts of the language (in the background) unless they are loaded already. */
    public static void selectLanguage(String code) {
        // Asking for the current language again does nothing. The language is recorded before the
        // load starts, so a repeated call during the load does not start a second one. load resets
        // it on failure, so the same code can be tried again.
        if (source == null || (code != null && code.equals(language))) {
            return;
        }
        language = code;
        final String url = source.replace("{language}", code != null ? code : "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(url);
            }
        }, "L10N").start();
    }

    private static void load(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, and the loop also stops on a read of zero
            // bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            Map<String, String> map = new HashMap<>();
            flatten("", new JSONObject(out.toString("UTF-8")), map);
            // The map is swapped only after the whole document has parsed, so a failed load keeps
            // the earlier texts.
            texts = map;
        } catch (Exception e) {
            language = null;
            Logger.e(TAG, "Language source not loaded: " + url, e);
        }
    }

    /** Nested objects give "outer/inner" keys, so both shapes of the source are read. */
    private static void flatten(String prefix, JSONObject o, Map<String, String> map) {
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // Values that are not objects, such as numbers, are stored as their string form. For
            // example, {"messages":{"lbl_ok":"OK"}} gives the key "messages/lbl_ok".
            Object v = o.opt(k);
            if (v instanceof JSONObject) {
                flatten(prefix + k + "/", (JSONObject) v, map);
            } else if (v != null) {
                map.put(prefix + k, String.valueOf(v));
            }
        }
    }
}
