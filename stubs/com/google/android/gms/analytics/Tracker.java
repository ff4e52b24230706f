package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Analytics tracker: {@link #send(Map)} sends a hit, which is kept in
 * {@link #sent} in the order it arrived.
 */
public class Tracker {
    public final List<Map<String, String>> sent = new ArrayList<>();

    public void send(Map<String, String> hit) {
        // Hits are only kept here; the library dispatches them.
        sent.add(hit);
    }
}
