/*
 * Maps app-start names to traffic-source labels for tracking. The static lookup table is filled
 * from values() when the enum is initialised, and getByString reads it, falling back to the single
 * LAUNCHER constant. Each constant also carries a mutable param that callers may set and read.
 */
package de.zennoza.topnews.resource;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants for all entry types in traffic source structure, plus correct naming.
 */
@SuppressWarnings("SameParameterValue")
public enum AppStartTypes {

    LAUNCHER("Direkteingabe/Bookmark", "Direkteingabe/Bookmark", "Direkteingabe/Bookmark");

    private final String trafficSource;
    private final String trafficSourceDetailCluster;
    private final String trafficSourceDetail;

    /**
     * Keyed by toString(), which this enum does not override, so the keys are the constant names,
     * e.g. "LAUNCHER".
     */
    private static final Map<String, AppStartTypes> map = new HashMap<>();

    static {
        for (AppStartTypes entry : AppStartTypes.values()) {
            map.put(entry.toString(), entry);
        }
    }

    AppStartTypes(String trafficSource, String trafficSourceDetailCluster, String trafficSourceDetail) {
        this.trafficSource = trafficSource;
        this.trafficSourceDetailCluster = trafficSourceDetailCluster;
        this.trafficSourceDetail = trafficSourceDetail;
    }

    public String getTrafficSource() {
        return trafficSource;
    }

    public String getTrafficSourceDetailCluster() {
        return trafficSourceDetailCluster;
    }

    public String getTrafficSourceDetail() {
        return trafficSourceDetail;
    }

    /**
     * A null or unknown name also yields LAUNCHER, because HashMap.get returns null for both. So
     * "LAUNCHER" and "PUSH" both give LAUNCHER, and the result is never null.
     */
    public static AppStartTypes getByString(String name) {
        AppStartTypes ap = map.get(name);
        if (ap == null) {
            ap = AppStartTypes.LAUNCHER;
        }
        return ap;
    }

    /**
     * An enum constant is a single instance, so this value is shared by every user of that
     * constant until it is set again.
     */
    @Nullable
    private String param;

    @Nullable
    public String getParam() {
        return param;
    }

    public void setParam(@Nullable String param) {
        this.param = param;
    }

}
