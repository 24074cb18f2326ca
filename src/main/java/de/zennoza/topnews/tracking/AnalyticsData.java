/*
 * Collects the key-value pairs sent as tracking data for one page view. A new instance copies the
 * static GLOBAL_DATA template, so every known key is present from the start, most of them null.
 * The setData overloads turn an Article, video, gallery or image object, or a plain page name,
 * into a partial map and merge it over the current values. The putData overloads and
 * updateRuntimeVariables overwrite single fields, such as IVW code, video quality, traffic source,
 * opt-out and orientation. writeToParcel and the private Parcel constructor carry the flag and the
 * map across a Parcel in the same order.
 */
package de.zennoza.topnews.tracking;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;

import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.resource.AppStartTypes;
import de.zennoza.topnews.resource.PseudoVideoQuality;
import de.zennoza.topnews.util.CollectionUtils;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.json.Article;
import de.zennoza.topnews.util.json.GalleryJsonHelper;
import de.zennoza.topnews.util.json.ImageJsonHelper;
import de.zennoza.topnews.util.json.VideoJsonHelper;
import de.zennoza.topnews.util.tagmanager.Configuration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class to collect, build and keep all tracking mandatory data which should
 * be send to the backend.
 */
public class AnalyticsData implements Loggable, Parcelable {

    /**
     * Returned when the pageName is missing or null.
     */
    private static final String NOT_AVAILABLE = "not_available";

    /**
     * Merges in handleSetData and putData(Map) replace this map with a new object, while the
     * single-key putData overloads change it in place. A map obtained earlier from getDataMap
     * therefore stops reflecting this instance after a merge.
     */
    private Map<String, Object> dataMap;

    /**
     * Built once when the class loads, so appVersion, appInstallDate and the first sessionDate are
     * fixed for the process unless updateSessionDate replaces sessionDate. The null entries exist
     * so that every instance starts with the full key set.
     */
    private static final Map<String, Object> GLOBAL_DATA = DataLayer.mapOf(
            "devMode", String.valueOf(false),
            "appVersion", Utils.getVersionName(),
            "appStoreInfo", Configuration.APP_STORE.getAppStoreName(),
            "appInstallDate", TrackingUtils.getFormattedDate(Utils.getAppFirstInstallTimeInMillis()),
            "pageArea", "focus android topnachrichten app",
            "pageType", "universal",
            "sessionDate", TrackingUtils.getSessionDate(),
            "analyticsOptOut", null,
            "pageName", null,
            "pageId", null,
            "pageLevel1", null,
            "pageLevel2", null,
            "pageLevel3", null,
            "pageLevel4", null,
            "pageLevel5", null,
            "pageCategory", null,
            "pageIVW_AGOF", null,
            "pageDate", null,
            "pageAuthor", null,
            "pageSpecial", null,
            "pageSource", null,
            "pageArticleGroup", null,
            "pageArticleTitle", null,
            "pageGuestAuthor", null,
            "pageGuestTitle", null,
            "pageGuestResort", null,
            "pageTopicType", null,
            "pageTypeTitle", null,
            "pageVideoSystem", null,
            "pageLayoutVariant", null,
            "pageCount", null,
            "pageIndex", null,
            "videoUrl", null,
            "videoQuality", null,
            "videoCredit", null,
            "trafficSource", null,
            "trafficSourceDetail", null,
            "trafficSourceDetailCluster", null,
            "deviceOrientation", null,
            "appDefaultTimeFrame", null,
            "appTimeFrame", null
    );

    /**
     * Becomes true after the first content merge through handleSetData. It only controls the
     * overwrite warning and is kept across parcelling.
     */
    private boolean dataAlreadySet;

    /**
     * Copies the template, so later puts on this instance never reach GLOBAL_DATA. sessionDate is
     * the value the template held at construction time.
     */
    public AnalyticsData() {
        dataMap = new HashMap<>(GLOBAL_DATA.size());
        dataMap.putAll(GLOBAL_DATA);
    }

    /**
     * Reads the flag byte first and then the bundle, matching the write order in writeToParcel.
     */
    private AnalyticsData(Parcel in) {
        dataAlreadySet = in.readByte() != 0;
        Bundle input = in.readBundle();
        dataMap = CollectionUtils.fromBundleWithStringToObject(input);
    }

    /**
     * Writes one "key: value" line per entry, each preceded by a newline, so the text starts with
     * a newline. Entry order follows HashMap iteration and is not stable.
     */
    @Override
    public String getLogMessage() {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            sb.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
        }

        return sb.toString();
    }

    String getPageName() {
        // Every instance carries the key, so a null value, as on a fresh instance, gives
        // NOT_AVAILABLE.
        return dataMap.get("pageName") != null ? String.valueOf(dataMap.get("pageName")) : NOT_AVAILABLE;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller write through until
     * the next merge replaces it.
     */
    Map<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * Opt-out, orientation and layout variant are refreshed on every call whatever the launchable
     * is.
     */
    void updateRuntimeVariables(Launchable lastLaunchable) {

        dataMap.put("analyticsOptOut", AnalyticsTracker.isOptOut());
        dataMap.put("deviceOrientation", TrackingUtils.getCurrentOrientation(TopNewsApplication.getInstance()));
        dataMap.put("pageLayoutVariant", TrackingUtils.getCurrentLayoutVariant(TopNewsApplication.getInstance()));

        // With no launchable, or once its app start has been reported and reset, the traffic
        // fields are cleared. Otherwise they keep whatever putData(AppStartTypes) last set.
        if (lastLaunchable == null || lastLaunchable.getAppStartType() == null) {
            dataMap.put("trafficSource", null);
            dataMap.put("trafficSourceDetailCluster", null);
            dataMap.put("trafficSourceDetail", null);
            dataMap.put("appDefaultTimeFrame", null);

        }
    }

    /**
     * A null trackable is silently ignored. Any type other than the four handled ones throws
     * IllegalArgumentException. Each branch merges its own key set, so keys that a branch does not
     * set keep their earlier values.
     */
    void setData(Trackable trackable) {
        // set all your necessary values dependent on the given Trackable object
        if (trackable != null) {
            if (trackable instanceof Article) {
                setArticleData((Article) trackable);
            } else if (trackable instanceof VideoJsonHelper) {
                setVideoData((VideoJsonHelper) trackable);
            } else if (trackable instanceof GalleryJsonHelper) {
                setGalleryData((GalleryJsonHelper) trackable);
            } else if (trackable instanceof ImageJsonHelper) {
                setImageData((ImageJsonHelper) trackable);
            } else {
                throw new IllegalArgumentException("Unknown/Unhandled Trackable while trying to build -> " + trackable);
            }
        }
    }

    /**
     * Only pageName and pageLevel1 are replaced; pageId, page levels 2 to 5 and every other field
     * stay as before.
     */
    void setData(String pageName, String pageLevel1) {
        final Map<String, Object> trackingDataMap = DataLayer.mapOf(
                "pageName", pageName,
                "pageLevel1", pageLevel1);

        handleSetData(trackingDataMap);
    }

    /**
     * Merging over earlier content data is allowed; the warning is only logged when logging is
     * enabled and a previous merge already happened.
     */
    private void handleSetData(Map<String, Object> dataMap) {
        if (Utils.isLoggingEnabled() && dataAlreadySet) {
            Log.w(Utils.getLogTag(this, "setData()$handleSetData"),
                    "Data was already set! Some values may have been overridden.");
        }
        this.dataMap = getMergedDataMap(dataMap);
        dataAlreadySet = true;
    }

    /**
     * Returns a new Map which combines the key-value pairs from the old {@code dataMap}
     * and from the {@code updateMap}. If the same key is found in both then the value
     * in the given {@code updateMap} takes precedence.
     *
     * @param updateMap The Map to update the old {@link AnalyticsData#dataMap} with
     * @return A new Map with merged Data
     */
    private synchronized Map<String, Object> getMergedDataMap(Map<String, Object> updateMap) {
        // Capacity is the sum of both sizes, an upper bound on the merged entries. Putting
        // updateMap last gives it precedence: old {pageName=null, pageId="1"} merged with
        // {pageName="x"} gives {pageName="x", pageId="1"}. The lock is held only while the new map
        // is built, not while it is assigned.
        Map<String, Object> mergedMap = new HashMap<>(updateMap.size() + dataMap.size());
        mergedMap.putAll(dataMap);
        mergedMap.putAll(updateMap);
        return mergedMap;
    }

    /**
     * pageLevel1 comes from the ressort, and parents[1] to parents[4] fill pageLevel2 to
     * pageLevel5, so parents[0] is not used. With three parents, levels 2 and 3 get parents[1] and
     * parents[2], and levels 4 and 5 are set to null, which clears any earlier value.
     */
    private void setArticleData(Article article) {
        TrackingElement trackingElement = article.getTrackingElement();
        String[] articleParents = article.getParents();
        final Map<String, Object> trackingDataMap = DataLayer.mapOf(
                "pageName", trackingElement.getPageName(),
                "pageLevel1", article.getRessort(),
                "pageId", String.valueOf(article.getId()),
                "pageLevel2", articleParents.length > 1 ? articleParents[1] : null,
                "pageLevel3", articleParents.length > 2 ? articleParents[2] : null,
                "pageLevel4", articleParents.length > 3 ? articleParents[3] : null,
                "pageLevel5", articleParents.length > 4 ? articleParents[4] : null,
                "pageDate", TrackingUtils.getPageDate(article.getTimestamp()),
                "pageAuthor", trackingElement.getAuthors(),
                "pageSpecial", trackingElement.getSpecial(),
                "pageSource", trackingElement.getPageSource(),
                "pageArticleGroup", trackingElement.getTid(),
                "pageArticleTitle", trackingElement.getTitle(),
                "pageCount", article.getPageCount(),
                "pageIndex", article.getCurrentPage(),
                "pageGuestAuthor", trackingElement.getPageGuestAuthor(),
                "pageGuestTitle", trackingElement.getPageGuestTitle(),
                "pageGuestResort", trackingElement.getPageGuestRessort(),
                "pageTopicType", trackingElement.getPageTopicType(),
                "pageTypeTitle", trackingElement.getPageTypeTitle());

        handleSetData(trackingDataMap);
    }

    /**
     * Only the three video keys change, so page fields from a previous content merge stay in
     * place.
     */
    private void setVideoData(VideoJsonHelper videoJsonHelper) {
        if (videoJsonHelper != null) {
            final Map<String, Object> trackingDataMap = DataLayer.mapOf(
                    "pageVideoSystem", "mp4",
                    "videoUrl", videoJsonHelper.getMp4Url(),
                    "videoCredit", videoJsonHelper.getCredit());

            handleSetData(trackingDataMap);
        }
    }

    private void setGalleryData(GalleryJsonHelper gallery) {
        TrackingElement trackingElement = gallery.getTrackingElement();
        ImageJsonHelper[] images = gallery.getImageJsonHelpers();
        // A null image array counts as zero images, so pageCount is 0 instead of a
        // NullPointerException.
        int imagesLength = images != null ? images.length : 0;
        final Map<String, Object> trackingDataMap = DataLayer.mapOf(
                "pageName", trackingElement.getPageName(),
                "pageLevel1", gallery.getRessortName(),
                "pageId", String.valueOf(gallery.getId()),
                "pageDate", TrackingUtils.getPageDate(gallery.getTimestamp()),
                "pageAuthor", trackingElement.getAuthors(),
                "pageSpecial", trackingElement.getSpecial(),
                "pageSource", trackingElement.getPageSource(),
                "pageArticleGroup", trackingElement.getTid(),
                "pageArticleTitle", trackingElement.getTitle(),
                "pageGuestAuthor", trackingElement.getPageGuestAuthor(),
                "pageGuestTitle", trackingElement.getPageGuestTitle(),
                "pageGuestResort", trackingElement.getPageGuestRessort(),
                "pageTopicType", trackingElement.getPageTopicType(),
                "pageTypeTitle", trackingElement.getPageTypeTitle(),
                "pageCount", imagesLength);

        handleSetData(trackingDataMap);
    }

    /**
     * Unlike articles and galleries, no pageId, pageDate or page count is set here; those keep
     * whatever an earlier call left.
     */
    private void setImageData(ImageJsonHelper image) {
        TrackingElement trackingElement = image.getTrackingElement();
        final Map<String, Object> trackingDataMap = DataLayer.mapOf(
                "pageName", trackingElement.getPageName(),
                "pageLevel1", image.getRessortName(),
                "pageAuthor", trackingElement.getAuthors(),
                "pageSpecial", trackingElement.getSpecial(),
                "pageSource", trackingElement.getPageSource(),
                "pageArticleGroup", trackingElement.getTid(),
                "pageArticleTitle", trackingElement.getTitle(),
                "pageGuestAuthor", trackingElement.getPageGuestAuthor(),
                "pageGuestTitle", trackingElement.getPageGuestTitle(),
                "pageGuestResort", trackingElement.getPageGuestRessort(),
                "pageTopicType", trackingElement.getPageTopicType(),
                "pageTypeTitle", trackingElement.getPageTypeTitle());

        handleSetData(trackingDataMap);
    }

    /**
     * A null or empty key is dropped without notice. A null value is stored, so the key stays
     * present with null.
     */
    void putData(String key, @Nullable Object value) {
        if (!TextUtils.isEmpty(key)) {
            dataMap.put(key, value);
        }
    }

    /**
     * Update the current data map of {@link AnalyticsData} with the given {@code extras}.
     * If some of the keys already exist in the current data map, then their value is replaced
     * by the value found in {@code extras}.
     *
     * @param extras The additional Data to put into the data map
     */
    public void putData(Map<String, Object> extras) {
        // Unlike handleSetData, this neither logs a warning nor sets dataAlreadySet, so a later
        // setData will not warn about values written here.
        this.dataMap = getMergedDataMap(extras);
    }

    /**
     * A null IVWData clears pageIVW_AGOF instead of keeping the previous code.
     */
    void putData(@Nullable final IVWData ivwData) {
        if (ivwData != null) {
            dataMap.put("pageIVW_AGOF", ivwData.getIVWCode());
        } else {
            dataMap.put("pageIVW_AGOF", null);
        }
    }

    void putData(@Nullable final PseudoVideoQuality videoQuality) {
        if (videoQuality != null) {
            // Stores the lower-cased constant name, e.g. HD gives "hd" and UNDEFINED gives
            // "undefined". The fixed locale keeps the result independent of the device locale.
            dataMap.put("videoQuality", videoQuality.name().toLowerCase(Locale.GERMANY));
        } else {
            dataMap.put("videoQuality", null);
        }
    }

    /**
     * The session date is renewed in the shared template first. Because the constructor copied the
     * template earlier, the new date reaches only instances created afterwards, not this one.
     */
    void putData(@Nullable final AppStartTypes appStartType) {
        if (appStartType != null) {
            updateSessionDate();

            final String trafficSource = appStartType.getTrafficSource();
            final String trafficSourceDetailCluster = appStartType.getTrafficSourceDetailCluster();
            final String trafficSourceDetail = appStartType.getTrafficSourceDetail();

            // These three fields and appDefaultTimeFrame are the ones that updateRuntimeVariables
            // clears again when there is no launchable or it has no app start type.
            dataMap.put("trafficSource", trafficSource);
            dataMap.put("trafficSourceDetailCluster", trafficSourceDetailCluster);
            dataMap.put("trafficSourceDetail", trafficSourceDetail);
            dataMap.put("appDefaultTimeFrame", TrackingUtils.getPreferredTimespan().toString());

        } else {
            dataMap.put("trafficSource", null);
            dataMap.put("trafficSourceDetailCluster", null);
            dataMap.put("trafficSourceDetail", null);
            dataMap.put("appDefaultTimeFrame", null);

        }
    }

    /**
     * Writes to the static template shared by the whole process, not to this instance's dataMap.
     */
    private void updateSessionDate() {
        GLOBAL_DATA.put("sessionDate", TrackingUtils.getSessionDate());
    }

    /**
     * Delegates to the private Parcel constructor, the only way a parcelled instance is rebuilt.
     */
    public static final Parcelable.Creator<AnalyticsData> CREATOR = new Parcelable.Creator<AnalyticsData>() {
        @Override
        public AnalyticsData createFromParcel(Parcel source) {
            return new AnalyticsData(source);
        }

        @Override
        public AnalyticsData[] newArray(int size) {
            return new AnalyticsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte flag must come before the bundle, because the private constructor reads them in
        // that order.
        dest.writeByte(dataAlreadySet ? (byte) 1 : (byte) 0);
        dest.writeBundle(CollectionUtils.toBundleWithObjectToString(dataMap));
    }

}
