/*
 * Stand-in for the Tag Manager SDK, which no registry here serves: only what the app calls. It
 * loads the bundled default container and keeps one data layer. See README.md, "Stand-ins".
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    /** The stand-in logs every event anyway. */
    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    /**
     * No container can be fetched here, so the holder serves the default container resource at
     * once.
     */
    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        final ContainerHolder holder = new ContainerHolder(context, containerId, defaultContainerResourceId);
        return (time, unit) -> holder;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
