// Stand-in for Google Analytics (HitBuilders): builds the parameter maps of screen-view and event hits. Not the library's code.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * These builders fill only the hit type, category, action and label; in Google Analytics they
 * extend HitBuilder, which takes many more fields.
 */
public class HitBuilders {
    public static final String HIT_TYPE = "&t";
    public static final String CATEGORY = "&ec";
    public static final String ACTION = "&ea";
    public static final String LABEL = "&el";

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
