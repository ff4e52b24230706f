package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, whose implementation is not served here: it hands out
 * {@link Tracker}s that keep the hits they are sent instead of reporting them.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource id is accepted as the real call takes it; nothing reads it. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
