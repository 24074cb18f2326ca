/*
 * Collects the data for one page view from two parts: analytics data, set by the constructors and
 * `setPageName`, and IVW data, set by one of the `setIVW*` methods. Once both flags are true,
 * `buildIfAllDataSetAndTrackImmediately` adds the category and the IVW data to the analytics data
 * and marks the object built. If `trackImmediately` is set, it then calls `track`. `track` sends
 * the impression through `IVWTracker.trackPI` and the page view through `AnalyticsTracker`, then
 * clears the launchable's start type. Setters that check the thread throw off the main looper
 * thread, and setters called after tracking only log a warning.
 */
package de.zennoza.topnews.tracking;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import de.zennoza.topnews.activity.InfoAboutActivity;
import de.zennoza.topnews.activity.InfoActivity;
import de.zennoza.topnews.activity.InfoLegalInfoActivity;
import de.zennoza.topnews.activity.PreferencesActivity;
import de.zennoza.topnews.activity.StartScreen1Activity;
import de.zennoza.topnews.activity.StartScreen2Activity;
import de.zennoza.topnews.activity.opt_out.OptOutGoogleAnalyticsActivity;
import de.zennoza.topnews.activity.opt_out.OptOutSzmActivity;
import de.zennoza.topnews.resource.AppStartTypes;
import de.zennoza.topnews.resource.Constants;
import de.zennoza.topnews.resource.PseudoVideoQuality;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.json.VideoJsonHelper;

public final class PageViewTrackingData implements Parcelable {
    private IVWData       ivwData;
    private final AnalyticsData analyticsData;
    /**
     * Both constructors set `otherDataSet` to true, so the first `setIVW*` call completes the data
     * and, with `trackImmediately`, sends it at once.
     */
    private boolean ivwDataSet = false;
    private boolean otherDataSet = false;
    private boolean dataBuilt = false;
    private boolean alreadyTracked = false;
    private boolean trackImmediately = true;
    /**
     * Held only between `putOptionalAppStartData` and `track`, which hands it to
     * `updateRuntimeVariables` and then drops it; it is not parcelled.
     */
    @Nullable private Launchable launchable = null;
    @NonNull  private final String classNameToTrack;
    @NonNull  private final String pageCategory;
    @NonNull  private String pageName;


    /**
     * The page name is whatever `AnalyticsData` derives from the trackable, which may be null
     * here.
     */
    private PageViewTrackingData(boolean trackImmediately, @NonNull Class classToTrack, @NonNull String pageCategory, @Nullable Trackable trackable) {
        this.trackImmediately = trackImmediately;
        classNameToTrack = classToTrack.getName();
        this.pageCategory = pageCategory;
        analyticsData = new AnalyticsData();
        analyticsData.setData(trackable);
        pageName = analyticsData.getPageName();
        otherDataSet = true;
    }

    /**
     * With `derivePageName` false the category doubles as the page name, e.g. category "impressum"
     * gives page name "impressum".
     */
    private PageViewTrackingData(boolean trackImmediately, @NonNull Class classToTrack, @NonNull String pageCategory, boolean derivePageName) {
        this.trackImmediately = trackImmediately;
        classNameToTrack = classToTrack.getName();
        this.pageCategory = pageCategory;

        if (derivePageName) {
            pageName = derivePageNameFromClass(classToTrack);
        } else {
            pageName = pageCategory;
        }

        analyticsData = new AnalyticsData();
        analyticsData.setData(pageName, pageCategory);
        otherDataSet = true;
    }

    public static PageViewTrackingData createDataFromTrackable(boolean trackImmediately, @NonNull Class classToTrack, @NonNull String pageCategory, @Nullable Trackable trackable) {
        return new PageViewTrackingData(trackImmediately, classToTrack, pageCategory, trackable);
    }

    /**
     * `VideoJsonHelper` is passed as the `Trackable`, so the page name comes from the video's
     * JSON, and the video quality is added on top.
     */
    public static PageViewTrackingData createVideoData(boolean trackImmediately, @NonNull Class classToTrack, @NonNull String pageCategory, VideoJsonHelper videoJsonHelper, PseudoVideoQuality videoQuality) {
        PageViewTrackingData data = new PageViewTrackingData(trackImmediately, classToTrack, pageCategory, videoJsonHelper);
        data.analyticsData.putData(videoQuality);
        return data;
    }

    public static PageViewTrackingData createMiscData(boolean trackImmediately, @NonNull Class classToTrack, @NonNull String pageCategory, boolean derivePageName) {
        return new PageViewTrackingData(trackImmediately, classToTrack, pageCategory, derivePageName);
    }

    /**
     * Call this before any `setIVW*` method, because those pick the IVW content from `pageName`;
     * if the IVW data is already set and `trackImmediately` is true, the page view has been sent
     * and this name is ignored.
     */
    public PageViewTrackingData setPageName(@NonNull String pageName) {
        if (!isRunningOnUiThread()) {throw new IllegalThreadStateException("Must run on UI Thread!");}

        if (alreadyTracked) {
            final String TAG = Utils.getLogTag(this, "setPageName");
            Log.w(TAG, "Already tracked! PageName " + pageName + " will be ignored!");
        } else {
            this.pageName = pageName;
            analyticsData.setData(pageName, pageCategory);

            otherDataSet = true;
            buildIfAllDataSetAndTrackImmediately();
        }

        return this;
    }

    public PageViewTrackingData setIVWData() {
        if (!isRunningOnUiThread()) {throw new IllegalThreadStateException("Must run on UI Thread!");}

        if (alreadyTracked) {
            final String TAG = Utils.getLogTag(this, "setIVWData");
            Log.w(TAG, "Already tracked! Data will be ignored!");
        } else {
            // The content is looked up by the current page name, so a name set later does not
            // change the IVW data already chosen.
            IVWData.Content content = IVWData.Content.getByAppContent(pageName);
            ivwData = IVWData.createData(content);
            ivwDataSet = true;
            buildIfAllDataSetAndTrackImmediately();
        }

        return this;
    }

    public PageViewTrackingData setIVWDataForVideo() {
        if (!isRunningOnUiThread()) {throw new IllegalThreadStateException("Must run on UI Thread!");}

        if (alreadyTracked) {
            final String TAG = Utils.getLogTag(this, "setIVWData");
            Log.w(TAG, "Already tracked! Data will be ignored!");
        } else {
            IVWData.Content content = IVWData.Content.getByAppContent(pageName);
            ivwData = IVWData.createDataForVideoPlayer(content);
            ivwDataSet = true;
            buildIfAllDataSetAndTrackImmediately();
        }

        return this;
    }

    /**
     * Uses the fixed `PRODUCT_INFO` content whatever the page name is.
     */
    public PageViewTrackingData setIVWDataForProductInfo() {
        if (!isRunningOnUiThread()) {throw new IllegalThreadStateException("Must run on UI Thread!");}

        if (alreadyTracked) {
            final String TAG = Utils.getLogTag(this, "setIVWData");
            Log.w(TAG, "Already tracked! Data will be ignored!");
        } else {
            ivwData = IVWData.createData(IVWData.Content.PRODUCT_INFO);
            ivwDataSet = true;
            buildIfAllDataSetAndTrackImmediately();
        }

        return this;
    }

    /**
     * Neither this method nor `putOptionalAppStartData` checks `alreadyTracked` or rebuilds, so
     * with `trackImmediately` they must come before the `setIVW*` call or their value misses the
     * sent page view.
     */
    public PageViewTrackingData putOptionalTimespan(Constants.TIMESPAN timespan) {
        analyticsData.putData("appTimeFrame", timespan.toString());
        return this;
    }

    public PageViewTrackingData putOptionalAppStartData(Launchable launchable) {
        if (!isRunningOnUiThread()) {throw new IllegalThreadStateException("Must run on UI Thread!");}

        this.launchable = launchable;

        final AppStartTypes appStartTypes;
        if (launchable != null) {
            appStartTypes = launchable.getAppStartType();
        } else {
            appStartTypes = null;
        }

        // A null launchable, or one with no start type, passes null start data to `AnalyticsData`.
        analyticsData.putData(appStartTypes);
        return this;
    }

    /**
     * Fire the tracking process if all data has been built. Must be called on the UI Thread!
     */
    public void track() throws IllegalStateException, IllegalThreadStateException {
        // `dataBuilt` is the only gate, so calling this again after a successful send sends the
        // page view again.
        if (!isRunningOnUiThread()) {throw new IllegalThreadStateException("Must run on UI Thread!");}

        if (dataBuilt) {
            // Set first, so setters called from here on are refused with a warning.
            alreadyTracked = true;
            analyticsData.updateRuntimeVariables(launchable);
            IVWTracker.trackPI(ivwData);
            AnalyticsTracker.trackPageView(analyticsData);

            // Clearing the start type keeps a later page view from reporting the same app start;
            // dropping the reference ends this object's hold on the screen.
            if (launchable != null) {
                launchable.resetAppStartType();
                launchable = null;
            }

        } else {
            throw new IllegalStateException("Cannot track! Data not built!");
        }
    }

    private void buildIfAllDataSetAndTrackImmediately() {
        if (otherDataSet && ivwDataSet) {
            // Runs again on each later setter call that finds both flags true, replacing the
            // category and IVW entries with the current values.
            analyticsData.putData("pageCategory", pageCategory);
            analyticsData.putData(ivwData);
            dataBuilt = true;

            if (trackImmediately) {
                track();
            }
        }
    }

    private static boolean isRunningOnUiThread() {
        // On a thread without a looper `myLooper()` returns null, which never equals the main
        // looper, so the call counts as off the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Only the eight listed activity classes have fixed names; any other class throws, so
     * `createMiscData` with `derivePageName` true accepts only these.
     */
    private static String derivePageNameFromClass(@NonNull Class clazz) {
        final String pageName;

        if (InfoAboutActivity.class.equals(clazz)) {
            pageName = "\u00fcber die app";
        } else if (InfoLegalInfoActivity.class.equals(clazz)) {
            pageName = "impressum";
        } else if (InfoActivity.class.equals(clazz)) {
            pageName = "informationen";
        } else if (PreferencesActivity.class.equals(clazz)) {
            pageName = "einstellungen";
        } else if (OptOutSzmActivity.class.equals(clazz)) {
            pageName = "datenschutzerkl\u00e4rung/szm";
        } else if (OptOutGoogleAnalyticsActivity.class.equals(clazz)) {
            pageName = "datenschutzerkl\u00e4rung/google analytics";
        } else if (StartScreen1Activity.class.equals(clazz)) {
            pageName = "startscreen 1";
        } else if (StartScreen2Activity.class.equals(clazz)) {
            pageName = "startscreen 2";
        } else {
            throw new IllegalArgumentException("Trying to create pageName for an unknown (" + clazz.getSimpleName() + ") info activity.");
        }

        return pageName;
    }

    @Override       public int describeContents()       {return 0;}
    /**
     * The field order must match the Parcel constructor; the launchable is not written, so a
     * restored instance tracks without resetting any start type.
     */
    @Override       public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(ivwDataSet ? (byte) 1 : (byte) 0);
        dest.writeByte(otherDataSet ? (byte) 1 : (byte) 0);
        dest.writeByte(dataBuilt ? (byte) 1 : (byte) 0);
        dest.writeByte(alreadyTracked ? (byte) 1 : (byte) 0);
        dest.writeByte(trackImmediately ? (byte) 1 : (byte) 0);
        dest.writeString(this.classNameToTrack);
        dest.writeString(this.pageCategory);
        dest.writeString(this.pageName);
        dest.writeParcelable(this.ivwData, 0);
        dest.writeParcelable(this.analyticsData, 0);
    }

    private PageViewTrackingData(Parcel in) {
        this.ivwDataSet = in.readByte() != 0;
        this.otherDataSet = in.readByte() != 0;
        this.dataBuilt = in.readByte() != 0;
        this.alreadyTracked = in.readByte() != 0;
        this.trackImmediately = in.readByte() != 0;
        this.classNameToTrack = in.readString();
        this.pageCategory = in.readString();
        this.pageName = in.readString();
        this.ivwData = in.readParcelable(IVWData.class.getClassLoader());
        this.analyticsData = in.readParcelable(AnalyticsData.class.getClassLoader());
    }

    public static final Parcelable.Creator<PageViewTrackingData> CREATOR = new Parcelable.Creator<PageViewTrackingData>() {
        @Override
        public PageViewTrackingData createFromParcel(Parcel source) {return new PageViewTrackingData(source);}
        @Override
        public PageViewTrackingData[] newArray(int size) {return new PageViewTrackingData[size];}
    };
}
