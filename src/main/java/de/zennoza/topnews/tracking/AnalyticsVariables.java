/*
 * Holds string keys for analytics values, grouped by page, session, category level, user, device,
 * traffic source, app, video and guest data. Each value is a fixed key string, so editing one
 * changes that key for every caller using the constant. The class carries only constants and
 * cannot be instantiated.
 */
package de.zennoza.topnews.tracking;

public class AnalyticsVariables {

    // Page variables
    public static final String PAGE_SOURCE = "pageSource";
    public static final String PAGE_ID = "pageId";
    public static final String PAGE_SPECIAL = "pageSpecial";
    public static final String PAGE_TYPE = "pageType";
    public static final String PAGE_NAME = "pageName";
    public static final String PAGE_COUNT = "pageCount";
    public static final String PAGE_TYPE_TITLE = "pageTypeTitle";
    public static final String PAGE_ARTICLE_GROUP = "pageArticleGroup";
    public static final String PAGE_ARTICLE_TITLE = "pageArticleTitle";
    public static final String PAGE_DATE = "pageDate";
    public static final String PAGE_LAYOUT_VARIANT = "pageLayoutVariant";
    public static final String PAGE_VIDEO_SYSTEM = "pageVideoSystem";

    // Session variables
    public static final String SESSION_DATE = "sessionDate";

    // Page categories
    public static final String PAGE_LEVEL1 = "pageLevel1";
    public static final String PAGE_LEVEL2 = "pageLevel2";
    public static final String PAGE_LEVEL3 = "pageLevel3";
    public static final String PAGE_LEVEL4 = "pageLevel4";
    public static final String PAGE_LEVEL5 = "pageLevel5";
    public static final String PAGE_INDEX = "pageIndex";

    // User variables
    public static final String ANALYTICS_OPT_OUT = "analyticsOptOut";

    // Device variables
    public static final String DEVICE_ORIENTATION = "deviceOrientation";

    // Traffic Source
    public static final String TRAFFIC_SOURCE = "trafficSource";
    public static final String TRAFFIC_SOURCE_DETAIL = "trafficSourceDetail";
    public static final String TRAFFIC_SOURCE_DETAIL_CLUSTER = "trafficSourceDetailCluster";

    // App variables
    public static final String APP_VERSION = "appVersion";
    public static final String APP_INSTALL_DATE = "appInstallDate";
    public static final String APP_TIME_FRAME = "appTimeFrame";
    public static final String APP_DEFAULT_TIME_FRAME = "appDefaultTimeFrame";

    // Video variables
    public static final String VIDEO_URL = "videoUrl";
    public static final String VIDEO_CREDIT = "videoCredit";
    public static final String VIDEO_QUALITY = "videoQuality";

    /**
     * DEV_MODE and APP_STORE_INFO sit outside the named groups.
     */
    public static final String DEV_MODE = "devMode";

    public static final String APP_STORE_INFO = "appStoreInfo";

    // Guest variables
    public static final String PAGE_GUEST_TITLE = "pageGuestTitle";
    public static final String PAGE_GUEST_AUTHOR = "pageGuestAuthor";
    public static final String PAGE_GUEST_RESORT = "pageGuestResort";
    /**
     * PAGE_AREA through PAGE_TOPIC_TYPE sit in the guest section, but their values carry no guest
     * prefix.
     */
    public static final String PAGE_AREA = "pageArea";
    public static final String PAGE_CATEGORY = "pageCategory";
    public static final String PAGE_AUTHOR = "pageAuthor";
    /**
     * Unlike the other values, this one contains an underscore and capitals after the prefix, so
     * any comparison must use the exact string.
     */
    public static final String PAGE_IVW_AGOF = "pageIVW_AGOF";
    public static final String PAGE_TOPIC_TYPE = "pageTopicType";

    // Not instantiable
    private AnalyticsVariables() {
    }

}
