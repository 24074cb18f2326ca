/*
 * Describes the read-only view of a news article: identity and URLs, headline texts, paging across
 * sub-pages, authors and timestamp, and main media reached through image, gallery and video
 * helpers. Extending Parcelable lets implementations be put into Intents and Bundles, and the
 * interface also extends Trackable.
 */
package de.zennoza.topnews.util.json;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import de.zennoza.topnews.tracking.Trackable;

public interface Article extends Trackable, Parcelable {

    int getId();

    String getUrl();

    String getShareUrl();

    String getPrefix();

    boolean isMultiPage();

    int getPageCount();

    int getCurrentPage();

    String getPagingSubPageJsonUrl(int page);

    String getHeadline();

    String getOverhead();

    String[] getParents();

    String getNewsText();

    @Nullable
    String getRessort();

    String getMainImageUrl(boolean _16x9, int dpi);

    String getMainImageText();

    String getMainImageCredit();

    boolean hasMainImage();

    ImageJsonHelper getMainImageJsonHelper();

    String[] getMainGalleryImagesUrls(boolean _16x9, int dpi, int from, int to);

    boolean hasMainGallery();

    GalleryJsonHelper getMainGalleryJsonHelper();

    boolean hasMainVideo();

    VideoJsonHelper getMainVideoJsonHelper();

    boolean hasJSON();

    String getAuthorsFormatted();

    long getTimestamp();

    /**
     * These are the JSON field names for article objects. toString returns the raw field name, so
     * each constant can stand in for its key string. Several constants share "name" or
     * "pathelement" because they name fields inside different nested objects such as authors,
     * topic and parents.
     */
    enum KEY implements JsonHelper.JSON_KEY_ENUM {
        TYPE("type"),
        ID("id"),
        TIMESTAMP("timestamp"),
        URL("url"),
        OVERHEAD("overhead"),
        HEADLINE("headline"),
        AUTHORS("authors"),
        AUTHORS_NAME("name"),
        AUTHORS_EXTENDED("authors_extended"),
        CREDIT("credit"),
        PREFIX("prefix"),
        CONTENT("content"),
        PAGING("paging"),
        TOPIC("topic"),
        TOPIC_NAME("name"),
        TOPIC_PATHELEMENT("pathelement"),
        PARENTS("parents"),
        PARENTS_NAME("name"),
        PARENTS_PATHELEMENT("pathelement"),
        RELATED("related"),
        RESSORT("ressort"),
        TRACKING("tracking");

        private final String value;

        KEY(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }
}
