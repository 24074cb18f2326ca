/*
 * Stand-in for the audience-measurement SDK's session: only what the app calls. While the session
 * runs, each event is written to the log under the tag "IOLSession". See README.md, "Stand-ins".
 */
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

public final class IOLSession {

    public static final String TAG = "IOLSession";

    private static String offerId;
    private static volatile boolean running;

    private IOLSession() {
    }

    public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
        offerId = offerIdentifier;
    }

    public static void startSession() {
        running = true;
    }

    public static void terminateSession() {
        running = false;
    }

    public static void logEvent(IOLEventType type, String code, String comment) {
        if (running) {
            Log.i(TAG, offerId + " " + type + " " + code + (comment != null ? " " + comment : ""));
        }
    }
}
