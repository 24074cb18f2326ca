/*
 * Keeps one process-wide switch for the measurement session and counts the page impressions it
 * reports. `init` starts the `IOLSession` and reads the stored opt-out preference.
 * `setTrackingEnabled` writes that preference and starts or terminates the session to match it.
 * `trackPI` logs each page impression as an `IOLSession` event and shows the running count through
 * `GeekTools`.
 */
package de.zennoza.topnews.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.zennoza.topnews.activity.opt_out.OptOutSzmActivity;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.debug.GeekTools;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class IVWTracker {

    /**
     * Starts as true, so tracking counts as on until `init` reads the preference; a missing
     * preference also yields true.
     */
    private static volatile boolean enabled = true; // enabled by default (no opt out)
    /**
     * Counts impressions sent while enabled; `GeekTools` only displays it and `resetCounter` sets
     * it back to zero.
     */
    private static volatile int counter = 0;

    private IVWTracker() {}

    public static void init (Context context) {
        IOLSession.initIOLSession(context, "YOUR_IOL_OFFER_ID", Utils.isLoggingEnabled());
        enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OptOutSzmActivity.PREF_KEY_SZM_ENABLED, true);

        if (enabled) {
            IOLSession.startSession();
        } else {
            IOLSession.terminateSession();
        }
    }

    /**
     * With a null context nothing is saved, so the choice lasts only for this process, but the
     * flag and the session still change.
     */
    public static void setTrackingEnabled (Context context, boolean enable) {
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(OptOutSzmActivity.PREF_KEY_SZM_ENABLED, enable);
            editor.apply();
        }

        enabled = enable;

        if (enabled) {
            IOLSession.startSession();
        } else {
            IOLSession.terminateSession();
        }
    }

    public static void resetCounter () {
        counter = 0;
    }

    static void trackPI(IVWData trackingData) {
        final String code = trackingData.getIVWCode();
        final IOLEventType type = trackingData.getEventType();
        final String comment = trackingData.getComment();

        if (Utils.isLoggingEnabled()){
            Log.d(Utils.getLogTag(IVWTracker.class, "trackPI"), trackingData.getLogMessage());
        }

        // Pre-increment, so the first impression after a reset shows 1; while disabled the count
        // stays frozen and "N/A" is shown in place of the code.
        if (enabled) {
            GeekTools.setIVWValues(++counter, trackingData.getContent(), code);
        } else {
            GeekTools.setIVWValues(counter, null, "N/A");
        }

        IOLSession.logEvent(type, code, comment);
    }
}
