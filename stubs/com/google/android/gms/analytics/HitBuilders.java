package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Analytics event builder: {@link #b(String)} sets the category,
 * {@link #a(String)} the action and {@link #a()} builds the hit.
 */
public class HitBuilders {
    private final Map<String, String> hit = new HashMap<>();

    public HitBuilders b(String category) {
        hit.put("category", category);
        return this;
    }

    public HitBuilders a(String action) {
        hit.put("action", action);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
