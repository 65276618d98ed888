// Stand-in for Google Play services' analytics Tracker: every hit sent is kept in the static list HITS.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Every hit sent by any tracker in this process, oldest first. Tests read (and may clear) it. */
    public static final List<Map<String, String>> HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker() {
    }

    // There is no advertising id here to collect.
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * Hits only go into HITS here; the real tracker queues them and dispatches them to Google
     * Analytics.
     */
    public void send(Map<String, String> params) {
        HITS.add(new HashMap<String, String>(params));
    }
}
