/*
 * Defines lowercase German page-category labels as string constants, one per screen or content
 * kind such as home, article, gallery, search and video. The private constructor prevents
 * instantiation.
 */
package de.zennoza.topnews.tracking;

public class Categories {
    public static final String HOME                         = "home";
    public static final String RESSORT_OVERVIEW             = "ressort";
    public static final String NOTIFICATIONS_OVERVIEW       = "pushmitteilungen";
    public static final String FAVORITES_OVERVIEW           = "favoriten";
    public static final String ARTICLE                      = "artikel";
    public static final String GALLERY                      = "bildergalerie";
    public static final String IMAGE                        = "einzelfoto";
    /**
     * This value contains a non-ASCII letter written as a Unicode escape, so it is not pure ASCII
     * where it is compared or sent.
     */
    public static final String STOCK_OVERVIEW               = "b\u00f6rsenmodul";
    public static final String SEARCH_RESULT                = "suche";
    public static final String VIDEO                        = "video";
    public static final String CHANNEL                      = "channel";
    public static final String PRODUCT_INFO                 = "angebotsinformation";

    private Categories() {  }
}
