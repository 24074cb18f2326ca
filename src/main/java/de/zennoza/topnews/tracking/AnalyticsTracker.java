/*
 * Sends named events and page views, each with AnalyticsData, through one private trackEvent. That
 * method logs the event, passes a page-view counter, page name and log text to GeekTools, and
 * pushes to the Tag Manager data layer only while tracking is enabled. The opt-out flag is static
 * and shared by all callers. init loads it from default shared preferences and setOptOut updates
 * memory and storage, so init must run before the first event for a stored choice to apply.
 */
package de.zennoza.topnews.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.tracking.event.BaseAnalyticsEvent;
import de.zennoza.topnews.tracking.event.OptOutEvent;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.debug.GeekTools;

/**
 * Pushes analytics events and page views to the Google Tag Manager data layer,
 * unless the user opted out.
 */
public class AnalyticsTracker {
    private static final String PREFS_KEY_GA_OPT_OUT = "PREFS_KEY_GA_OPT_OUT";
    private static final String PAGE_VIEW_EVENT_NAME = "pageView";
    private static volatile boolean optOut = false;
    /**
     * Counts page views tracked while enabled. GeekTools receives its value with every event, and
     * resetCounter returns it to zero.
     */
    private static int counter = 0;

    private AnalyticsTracker() {
    }

    public static void init(Context context) {
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        optOut = sharedPreferences.getBoolean(PREFS_KEY_GA_OPT_OUT, false);
    }

    /**
     * This order lets the opt-out event itself reach the data layer in both directions: opting in
     * clears the flag before tracking, and opting out tracks before setting it. Example: value
     * true pushes the event, then stores optOut as true.
     */
    public static void trackAndSetOptOut(Context context, boolean value) {
        if (!value) {
            setOptOut(context, false);
        }
        trackEvent(new OptOutEvent(value, OptOutEvent.GOOGLE_ANALYTICS));
        if (value) {
            setOptOut(context, true);
        }
    }

    /**
     * With a null context neither the in-memory flag nor the stored preference changes. apply
     * writes the preference asynchronously.
     */
    private static void setOptOut(Context context, boolean value) {
        if (context != null) {
            optOut = value;
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREFS_KEY_GA_OPT_OUT, value);
            editor.apply();
        }
    }

    public static boolean isOptOut() {
        return optOut;
    }

    public static void resetCounter() {
        counter = 0;
    }

    public static void trackEvent(BaseAnalyticsEvent event) {
        trackEvent(event.getEventName(), event.getAnalyticsData());
    }

    static void trackPageView(AnalyticsData trackingData) {
        trackEvent(PAGE_VIEW_EVENT_NAME, trackingData);
    }

    private static void trackEvent(String eventName, AnalyticsData trackingData) {
        final String loggingMessage;
        if (optOut) {
            loggingMessage = "Google Analytics Tracking is disabled.";
        } else {
            loggingMessage = "event: " + eventName + '\n' + trackingData.getLogMessage();
        }

        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(AnalyticsTracker.class, "trackEvent"), loggingMessage);
        }

        // Both branches update GeekTools. Only a page view can advance the counter and supply a
        // page name, which falls back to N/A when trackingData is null.
        final String pageName;
        if (PAGE_VIEW_EVENT_NAME.equals(eventName)) {
            // page views are only counted while tracking is enabled
            if (!optOut) {
                counter++;
            }
            pageName = trackingData != null ? trackingData.getPageName() : "N/A";
            GeekTools.setAnalyticsValues(counter, pageName, loggingMessage);
        } else {
            pageName = "N/A";

            GeekTools.setAnalyticsValues(counter, pageName, loggingMessage);
        }

        // While opted out nothing reaches the data layer. Otherwise the data map is pushed under
        // the event name through the application-wide TagManager.
        if (!optOut) {
            final TagManager tagManager = TagManager.getInstance(TopNewsApplication.getInstance());
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.pushEvent(eventName, trackingData.getDataMap());
        }
    }

} // end of AnalyticsTracker class
