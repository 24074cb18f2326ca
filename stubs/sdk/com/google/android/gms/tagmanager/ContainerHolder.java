/*
 * Stand-in for the Tag Manager SDK's container holder: only what the app calls. Its container is
 * the default container resource, whose "version" it reports on refresh. See README.md,
 * "Stand-ins".
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Context context;
    private final String containerId;
    private final int resourceId;
    private Container container = new Container(System.currentTimeMillis());
    private ContainerAvailableListener listener;

    ContainerHolder(Context context, String containerId, int resourceId) {
        this.context = context;
        this.containerId = containerId;
        this.resourceId = resourceId;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    /** Loads the default container again and reports its version to the listener. */
    public void refresh() {
        String version = "N/A";
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            version = new JSONObject(out.toString("UTF-8")).optString("version", version);
        } catch (Exception e) {
            Log.w("TagManager", "Default container of " + containerId + " unreadable", e);
        }
        container = new Container(System.currentTimeMillis());
        if (listener != null) {
            listener.onContainerAvailable(this, version);
        }
    }
}
