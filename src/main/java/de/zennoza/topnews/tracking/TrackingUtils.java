/*
 * Static helpers that turn device state and times into tracking strings. The layout variant joins
 * the screen-size class and the orientation. Session and page dates are formatted in Berlin time
 * with German locale rules. The preferred timespan is read from default preferences once and
 * cached.
 */
package de.zennoza.topnews.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zennoza.topnews.R;
import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.resource.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class TrackingUtils {
    private static Constants.TIMESPAN timespan = null;

    private TrackingUtils() {
    }

    static String getCurrentLayoutVariant(@NonNull Context context) {
        // A normal-size screen held upright gives "smartphone/portrait".
        return getDeviceType(context) + "/" + getCurrentOrientation(context);
    }

    static String getCurrentOrientation(@NonNull Context context) {
        final String orientationString;

        int orientation = context.getResources().getConfiguration().orientation;

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationString = "landscape";
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                orientationString = "portrait";
                break;

            default:
                orientationString = "undefined";
                break;
        }

        return orientationString;
    }

    private static String getDeviceType(@NonNull Context context){
        String deviceType;

        // Masking keeps only the size bits of `screenLayout`, so the switch compares just the size
        // class.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                deviceType = "tablet7";   // 7 inch tablets

                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                deviceType = "tablet10";  // 10 inch tablets

                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                deviceType = "smartphone";

                break;
            default:
                deviceType = "unknown";

                break;
        }

        return deviceType;
    }

    static String getSessionDate() {
        return getFormattedDate(System.currentTimeMillis());
    }

    static String getFormattedDate(long timeInMillis) {
        // The week number in the pattern follows the German locale's week rules, which use Monday
        // as the first day of the week.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
        calendar.setTimeInMillis(timeInMillis);

        // SimpleDateFormat is not threadsafe, so use it locally
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_'d'dd_'cw'ww_'m'MM_'%1$s'_'y'yyyy", Locale.GERMANY);
        // formats in the calendar's Berlin time, the same that gives the quarter
        simpleDateFormat.setTimeZone(calendar.getTimeZone());

        // `MONTH` is zero-based, so integer division maps indexes 0 to 2 to "q1"; e.g. index 7
        // gives 7/3+1 = 3, so "q3".
        final String quarter = "q" + (calendar.get(Calendar.MONTH) / 3 + 1);
        Date sessionDate = new Date(calendar.getTimeInMillis());
        String sessionDateString = simpleDateFormat.format(sessionDate);
        return String.format(Locale.GERMAN, sessionDateString, quarter);
    }

    @Nullable static String getPageDate(@Nullable Long timeInSeconds) {
        String result;

        // A null time yields null rather than a formatted string.
        if (timeInSeconds == null) {
            result = null;
        } else {
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"), Locale.GERMANY);
            // The time is unboxed to a `long` before multiplying, so converting seconds to
            // milliseconds does not overflow an `int`.
            calendar.setTimeInMillis(timeInSeconds * 1000);

            // Produces month/day/year with two-digit month and day, formatted in the same Berlin
            // zone as the calendar.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.GERMANY);
            simpleDateFormat.setTimeZone(calendar.getTimeZone());
            Date resultDate = new Date(calendar.getTimeInMillis());

            result = simpleDateFormat.format(resultDate);
        }

        return result;
    }

    /**
     * The first call reads the preference, defaulting to the `_HOME` code, and caches the result;
     * nothing in this class clears the cache, so later preference changes are not seen.
     */
    public static synchronized Constants.TIMESPAN getPreferredTimespan() {
        if (timespan == null) {
            TopNewsApplication context = TopNewsApplication.getInstance();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            timespan = Constants.TIMESPAN.getByCode(prefs.getString(context.getString(R.string.pref_key_timespan), Constants.TIMESPAN._HOME.getCode()));
        }

        return timespan;
    }
}
