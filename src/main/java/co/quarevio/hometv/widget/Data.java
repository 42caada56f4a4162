/*
 * Static holders shared across the app; both stay null until they are assigned elsewhere, so
 * readers must allow for null.
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.LanguageList;

/**
 * The languages and bitrates the server offers, from the identify response.
 */
public class Data {

    public static LanguageList languages;

    public static BitrateList bitrates;
}
