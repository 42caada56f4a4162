/*
 * Fetches weather XML from identify's "weather_url" variable on a background thread. It parses a
 * <weather> root with inline <town> entries into TownWeather objects and keeps them in a static
 * list. load does nothing until setVariables has provided that variable. getWeatherString maps a
 * condition text to a symbol by keyword.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.rest.xml.weather.TownWeather;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Weather of the towns shown in the home screen's carousel. The list is the one shape the server
 * answers at identify's variable "weather_url":
 * {@code <weather><town>…TownWeather…</town>…</weather>}.
 */
public class WeatherData {

    private static final String TAG = "WeatherData";

    /**
     * strict = false makes Simple XML ignore elements and attributes that Towns does not declare.
     */
    @Root(name = "weather", strict = false)
    public static class Towns {
        /**
         * required = false lets a <weather> with no towns parse, leaving towns null.
         */
        @ElementList(inline = true, entry = "town", type = TownWeather.class, required = false)
        public List<TownWeather> towns;
    }

    /**
     * Null until the first successful load, then replaced whole on each load rather than modified.
     */
    private static ArrayList<TownWeather> list;

    public static boolean containsData() {
        return list != null && !list.isEmpty();
    }

    public static ArrayList<TownWeather> getList() {
        return list;
    }

    /** Loads the towns' weather in the background. */
    public static void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = AppData.getVariable("weather_url");
                if (url == null) {
                    return;
                }
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(20000);
                    c.setReadTimeout(20000);
                    InputStream in = c.getInputStream();
                    // The false argument reads non-strictly, so unknown content inside a town does
                    // not fail the parse.
                    Towns towns = new Persister().read(Towns.class, in, false);
                    in.close();
                    // A failure before this line leaves the earlier list in place; an answer with
                    // no towns gives an empty list.
                    list = towns.towns != null ? new ArrayList<>(towns.towns) : new ArrayList<TownWeather>();
                } catch (Exception e) {
                    Logger.e(TAG, "Weather not loaded from " + url, e);
                }
            }
        }, TAG).start();
    }

    /** A weather symbol for the condition ("sunny", "cloudy", "rain", …), null when unknown. */
    public static String getWeatherString(String weather) {
        if (weather == null) {
            return null;
        }
        // The first matching group wins, in this order. "partly cloudy" gives the partly symbol
        // because "partly" is tested before "cloud", and "sunny with showers" gives the rain
        // symbol. Lowercasing uses the default locale.
        String w = weather.toLowerCase();
        if (w.contains("storm") || w.contains("thunder")) return "\u26C8";
        if (w.contains("snow")) return "\u2744";
        if (w.contains("rain") || w.contains("shower")) return "\u2602";
        if (w.contains("partly")) return "\u26C5";
        if (w.contains("cloud") || w.contains("overcast") || w.contains("fog")) return "\u2601";
        if (w.contains("sun") || w.contains("clear")) return "\u2600";
        return null;
    }
}
