package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Analytics hit builders: {@link EventBuilder#setCategory(String)} sets the
 * category, {@link EventBuilder#setAction(String)} the action and {@link EventBuilder#build()}
 * builds the hit.
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            // The keys here are plain names, not the library's "&ec" and "&ea".
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
