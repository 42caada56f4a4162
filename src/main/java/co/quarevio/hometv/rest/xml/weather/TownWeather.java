/*
 * Maps one town element of the weather feed onto plain string fields. strict=false lets unknown
 * elements pass, and any missing element leaves its field null.
 */
package co.quarevio.hometv.rest.xml.weather;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The weather of one town:
 * <town><town_name>Zagreb</town_name><data><weather>sunny</weather><humidity>60</humidity><temperature>21</temperature></data></town>.
 */
@Root(name = "town", strict = false)
public class TownWeather implements Serializable {

    @Element(name = "town_name", required = false)
    public String townName;

    @Element(name = "data", required = false)
    public Data data;

    /**
     * Filled from the data element. Humidity and temperature stay text as sent, so callers must
     * parse them if they need numbers.
     */
    @Root(strict = false)
    public static class Data implements Serializable {

        @Element(name = "weather", required = false)
        public String weather;

        @Element(name = "humidity", required = false)
        public String humidity;

        @Element(name = "temperature", required = false)
        public String temperature;
    }
}
