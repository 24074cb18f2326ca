/*
 * Stand-in for the survey SDK's session: only what the app calls. It keeps whether a session
 * runs and logs under the tag "IRLSession". See README.md, "Stand-ins".
 */
package de.interrogare.lib;

import android.content.Context;
import android.util.Log;

public final class IRLSession {

    private static String offerId;

    private IRLSession() {
    }

    public static void initIRLSession(Context context, String offerIdentifier, boolean debug) {
        offerId = offerIdentifier;
    }

    public static void startSession() {
        Log.i("IRLSession", "session started for " + offerId);
    }

    public static void terminateSession() {
        Log.i("IRLSession", "session ended for " + offerId);
    }
}
