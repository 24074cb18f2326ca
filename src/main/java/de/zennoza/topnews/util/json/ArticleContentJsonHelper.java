/*
 * Parses an article's content array once, in the constructor. Each element is read as a JSON
 * object and sorted by its "type" into per-position video, gallery and image helpers and text
 * snippets, and the first element decides the main media. The getters only return this precomputed
 * state. A null or empty array is logged, leaves size at -1 and leaves every main-media flag
 * false.
 */
package de.zennoza.topnews.util.json;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import de.zennoza.topnews.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleContentJsonHelper extends JsonHelper {

    private final String DEBUG_TAG = getClass().getSimpleName();
    private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;

    private JSONArray jsonArray = null;
    private JSONObject[] content;
    /**
     * The value is -1 when the passed array was null or empty, and the element count otherwise.
     */
    private int size = -1;

    /**
     * Both main helpers are created with null JSON and only get data through setJson when the
     * first element has their type. Their getters therefore never return null, so callers should
     * check hasMainVideo or hasMainGallery first.
     */
    private final VideoJsonHelper mainVideoJsonHelper = new VideoJsonHelper(null);
    private final GalleryJsonHelper mainGalleryJsonHelper = new GalleryJsonHelper(null);
    @Nullable
    private ImageJsonHelper mainImageJsonHelper;
    private boolean hasMainVideo = false;
    private boolean hasMainGallery = false;
    private boolean hasMainImage = false;
    /**
     * These maps are keyed by the element's position in the content array, so text and media keep
     * their original order. For example, a paragraph at index 3 is stored under key 3.
     */
    private final SparseArray<VideoJsonHelper> videojsonHelpers = new SparseArray<>();
    private final SparseArray<GalleryJsonHelper> galleryJsonHelpers = new SparseArray<>();
    private final SparseArray<ImageJsonHelper> imageJsonHelpers = new SparseArray<>();
    private final SparseArray<String> text = new SparseArray<>();

    public ArticleContentJsonHelper(JSONArray jsonArray) {
        init(jsonArray);
    }

    @Override
    public String toString() {
        return jsonArray != null ? jsonArray.toString() : "";
    }

    public int size() {
        return size;
    }

    public boolean hasMainVideo() {
        return hasMainVideo;
    }

    public boolean hasMainGallery() {
        return hasMainGallery;
    }

    public boolean hasMainImage() {
        return hasMainImage;
    }

    public VideoJsonHelper getMainVideoJsonHelper() {
        return mainVideoJsonHelper;
    }

    public GalleryJsonHelper getMainGalleryJsonHelper() {
        return mainGalleryJsonHelper;
    }

    @Nullable
    public ImageJsonHelper getMainImageJsonHelper() {
        return mainImageJsonHelper;
    }

    public SparseArray<String> getText() {
        return text;
    }

    private void init(JSONArray jsonArray) {
        if (jsonArray == null) {
            android.util.Log.e(ERROR_TAG_JSON, "Passed JSONArray is NULL!");
        } else if (jsonArray.length() == 0) {
            android.util.Log.e(ERROR_TAG_JSON, "Passed JSONArray has no elements!");
        } else {
            size = jsonArray.length();
            this.jsonArray = jsonArray;
            content = new JSONObject[jsonArray.length()];
            for (int i = 0; i < size; i++) {
                content[i] = super.getJSONObject(jsonArray, i);
            }
            // This must run after content is filled, because it reads every content[i].
            gatherContentTypes();
            // A first element without a "type" yields "", which matches no type, so no main media
            // is set.
            final String firstItemType = super.getString(content[0], KEY.TYPE, "");
            if (Utils.isLoggingEnabled()) {
                android.util.Log.d(DEBUG_TAG + "#init", "first item type: " + firstItemType);
            }
            // Only the first element can become main media. For a video or gallery teaser, its
            // image also becomes the main image when one exists, so hasMainImage can be true
            // alongside hasMainVideo or hasMainGallery.
            if (firstItemType.equals(TYPE.VIDEO_TEASER.toString())) {
                mainVideoJsonHelper.setJson(content[0]);
                hasMainVideo = true;
                if (mainVideoJsonHelper.hasImage()) {
                    mainImageJsonHelper = mainVideoJsonHelper.getImageJsonHelper();
                    hasMainImage = true;
                }
            } else if (firstItemType.equals(TYPE.GALLERY_TEASER.toString())) {
                mainGalleryJsonHelper.setJson(content[0]);
                hasMainGallery = true;
                if (Utils.isLoggingEnabled()) {
                    android.util.Log.d(DEBUG_TAG + "#init", "mainGalleryJsonHelper has image: " + mainGalleryJsonHelper.hasImage());
                }
                if (mainGalleryJsonHelper.hasImage()) {
                    mainImageJsonHelper = mainGalleryJsonHelper.getImageJsonHelper();
                    hasMainImage = true;
                }
            } else if (firstItemType.equals(TYPE.IMAGE.toString())) {
                // A plain image as the first element becomes the main image directly, with no
                // teaser around it.
                mainImageJsonHelper = new ImageJsonHelper(content[0]);
                hasMainImage = true;
            }
        }
    }

    /**
     * Elements whose type matches none of the five constants are skipped and get no entry in any
     * map. i rises, so each append adds keys in ascending order, which is the order append
     * expects.
     */
    private void gatherContentTypes() {
        for (int i = 0; i < size; i++) {
            final String type = super.getString(content[i], KEY.TYPE, "");
            if (type.equals(TYPE.VIDEO_TEASER.toString())) {
                videojsonHelpers.append(i, new VideoJsonHelper(content[i]));
            } else if (type.equals(TYPE.GALLERY_TEASER.toString())) {
                galleryJsonHelpers.append(i, new GalleryJsonHelper(content[i]));
            } else if (type.equals(TYPE.IMAGE.toString())) {
                imageJsonHelpers.append(i, new ImageJsonHelper(content[i]));
            } else if (type.equals(TYPE.SUBHEADLINE.toString())) {
                // Subheadlines are stored with HTML bold tags around the text, for example "Intro"
                // becomes "<b>Intro</b>", while paragraphs are stored as plain text.
                text.append(i, "<b>" + super.getString(content[i], KEY.TEXT, "") + "</b>");
            } else if (type.equals(TYPE.PARAGRAPH.toString())) {
                text.append(i, super.getString(content[i], KEY.TEXT, ""));
            }
        }
    }

    /**
     * These are the "type" values that gatherContentTypes and init recognise; toString returns the
     * raw value used in the comparisons.
     */
    private enum TYPE {

        VIDEO_TEASER("videoteaser"), GALLERY_TEASER("galleryteaser"), IMAGE("image"), SUBHEADLINE("subheadline"), PARAGRAPH("paragraph");

        private final String value;

        TYPE(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * These are the field names read from each content element: "type" chooses how the element is
     * handled, and "text" holds the subheadline or paragraph text.
     */
    private enum KEY implements JsonHelper.JSON_KEY_ENUM {
        TYPE("type"),
        TEXT("text");

        private final String value;

        KEY(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
