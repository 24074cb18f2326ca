/*
 * Stand-in for the Tag Manager SDK's container: only what the app calls. See README.md,
 * "Stand-ins".
 */
package com.google.android.gms.tagmanager;

public class Container {

    private final long lastRefreshTime;

    Container(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }
}
