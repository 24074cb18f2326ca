/*
 * Stand-in for the Tag Manager SDK's data layer: only what the app calls. Each pushed event is
 * written to the log under the tag "DataLayer". See README.md, "Stand-ins".
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DataLayer {

    public static final String TAG = "DataLayer";

    DataLayer() {
    }

    /** Builds a mutable map from alternating keys and values; values may be null. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("mapOf needs pairs of keys and values");
        }
        final Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void pushEvent(String eventName, Map<String, ?> update) {
        Log.i(TAG, "event: " + eventName + " " + new TreeMap<>(update));
    }
}
