/*
 * Wraps one article JSON object behind the Article interface, and as a Parcelable it travels
 * through Android parcels as its JSON text. Both constructors end in init, which caches the
 * overhead, headline, paging and content helpers, the main image, gallery and video from the
 * content helper, the parent path elements and the ressort. It then fills the tracking element
 * with a lowercased page name built from those values. Id, timestamp, url, prefix and authors are
 * read from the JSON on each call, while media, paging and parent values come from the fields init
 * set. When init gets null, every field keeps its default and hasJSON reports false.
 */
package de.zennoza.topnews.util.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import de.zennoza.topnews.tracking.TrackingElement;
import de.zennoza.topnews.tracking.TrackingElementJsonHelper;
import de.zennoza.topnews.util.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ArticleJsonHelper extends JsonHelper implements Article {
	/**
	 * Rebuilds an article from the JSON string that writeToParcel wrote, through the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			return new ArticleJsonHelper(in);
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	private final String DEBUG_TAG = "ArticleJsonHelper";
	private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;

	private JSONObject json = null;
	private String overhead;
	private String headline;
	private TrackingElement trackingElement;
	private VideoJsonHelper mainVideoJsonHelper = null;
	private GalleryJsonHelper mainGalleryJsonHelper = null;
	private boolean hasMainImage = false;
	private boolean hasMainGallery = false;
	private boolean hasMainVideo = false;
	private ArticleContentJsonHelper articleContentJsonHelper = null;
	private ImageJsonHelper mainImageJsonHelper = null;
	private ArticlePagingJsonHelper pagingJsonHelper = null;
	private boolean isMultiPage = false;
	private String[] parents;
	private String ressort;

	/**
	 * Parcel text that is not valid JSON leaves json null, and so does the empty string
	 * writeToParcel writes for an article without JSON. init then only logs, and the article stays
	 * empty.
	 */
	private ArticleJsonHelper(Parcel in) {
		JSONObject json = null;

		try {
			json = new JSONObject(in.readString());
		} catch (JSONException e) {
			Log.e(ERROR_TAG_JSON, "Couldn't un-marshal/un-flatten/de-serialize Parcel.");
		}

		init(json);
	}

	public ArticleJsonHelper(JSONObject json) {
		init(json);
	}

	/**
	 * Runs once per instance from a constructor. With null input it only logs, leaving
	 * pagingJsonHelper and articleContentJsonHelper null, so getters that call them need an
	 * article built from real JSON.
	 */
	void init(JSONObject json) {
		if (json == null) {
			Log.e(ERROR_TAG_JSON, "Passed JSONObject is NULL!");
		} else {
			this.json = json;
            this.overhead = super.getString(this.json, KEY.OVERHEAD, null);
            this.headline = super.getString(this.json, KEY.HEADLINE, null);

			// The paging helper is created even when the paging object is absent, so the paging
			// getters always have a helper to call after a successful init.
			this.pagingJsonHelper = new ArticlePagingJsonHelper(super.getJSONObject(json, KEY.PAGING));

			// Multi-page is decided only by whether the paging object is present, not by its
			// count.
			if (super.getJSONObject(json, KEY.PAGING) != null) {
				this.isMultiPage = true;
			}

			// The main gallery, image and video and their flags all come from the content helper,
			// so they reflect only what it found in the content array.
			this.articleContentJsonHelper = new ArticleContentJsonHelper(super.getJSONArray(json, KEY.CONTENT));

			this.mainGalleryJsonHelper = articleContentJsonHelper.getMainGalleryJsonHelper();
			this.hasMainGallery = articleContentJsonHelper.hasMainGallery();

			this.mainImageJsonHelper = articleContentJsonHelper.getMainImageJsonHelper();
			this.hasMainImage = articleContentJsonHelper.hasMainImage();

			this.mainVideoJsonHelper = articleContentJsonHelper.getMainVideoJsonHelper();
			this.hasMainVideo = articleContentJsonHelper.hasMainVideo();

            // this.parents must be set before buildPath runs below, since buildPath reads the
            // field and not the JSON.
            this.parents = buildParentsArray();
            this.ressort = retrieveRessortFromParents();
        this.trackingElement = new TrackingElementJsonHelper(super.getJSONObject(json, KEY.TRACKING));

			// The page name and tracking ressort are set only when the parents array exists and
			// has at least one entry. getParentsNames parses the JSON again on each call here.
			if (getParentsNames() != null && getParentsNames().length > 0) {
            String path = buildPath();

				// The tracking ressort is the name of the first parent in JSON order, while
				// this.ressort holds the name of the last one.
				trackingElement.setRessort(getParentsNames()[0]);

            // Example: path "/b/a", overhead "Foo" and headline "Bar" give "/b/a/foo/bar". An
            // empty overhead or headline adds no segment, and a null path starts from "".
            String pageName = (path != null) ? path : "";
            pageName += (!TextUtils.isEmpty(this.overhead)) ? "/" + this.overhead : "";
            pageName += (!TextUtils.isEmpty(this.headline)) ? "/" + this.headline : "";
            // Lowercased with the German locale. The same string goes to the main image along with
            // this.ressort.
            String pageNameLowerCase = pageName.toLowerCase(Locale.GERMANY);

            trackingElement.setPageName(pageNameLowerCase);
            if (this.mainImageJsonHelper != null) {
                this.mainImageJsonHelper.setPageName(pageNameLowerCase);
                this.mainImageJsonHelper.setRessortName(this.ressort);
            }
        }

			// Page count and current page come from the paging helper, which is why this runs
			// after that helper was built above.
			if (this.isMultiPage) {
				trackingElement.setMultiPage();
				trackingElement.setPageCount(getPageCount());
				trackingElement.setCurrentPageNumber(getCurrentPage());
			}
		}
	}

	/**
	 * Gives each parent's name in JSON order, or null when there is no parents array. Entries
	 * without a name get the default null.
	 */
	private String[] getParentsNames() {
		String[] result = null;
		JSONArray jsonArray = super.getJSONArray(this.json, KEY.PARENTS);
		if (jsonArray != null) {
			result = new String[jsonArray.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = super.getString(super.getJSONObject(jsonArray, i), KEY.PARENTS_NAME, null);
			}
		}
		return result;
	}

    /**
     * Gives each parent's path element with the order flipped, and never returns null. Example:
     * path elements "a", "b", "c" give {"c", "b", "a"}. No parents array gives an empty array, and
     * an unreadable entry or a missing path element gives "".
     */
    private String[] buildParentsArray() {
        JSONArray parents = getJSONArray(this.json, KEY.PARENTS);
        final String[] parentsArray;
        if (parents == null) {
            if (Utils.isLoggingEnabled()) {
                Log.d(Utils.getLogTag(this, "buildParentsArray"), "parents-element does not exist in JSON array with key: " + KEY.PARENTS);
            }
            parentsArray = new String[0];
        } else {
            int length = parents.length();
            parentsArray = new String[length];
            // parents are stored in reverse order
            for (int i = 0, j = length - 1; i < length; i++, j--) {
                JSONObject parent = null;
                try {
                    parent = parents.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String pathElement;
                if (parent != null) {
                    pathElement = parent.optString(KEY.PARENTS_PATHELEMENT.toString(), "");
                } else {
                    pathElement = "";
                }
                // j counts down while i counts up, so entry i lands at index length - 1 - i.
                parentsArray[j] = pathElement;
            }
        }
        return parentsArray;
    }

    /**
     * Prefixes each non-empty element with a slash, so {"c", "", "a"} gives "/c/a". The result is
     * null only when parents is empty, and "" when every element is empty.
     */
    @Nullable
    private String buildPath() {
        String result;
        if (this.parents.length == 0) {
            result = null;
        } else {
            StringBuilder resultBuilder = new StringBuilder();
            for (String parent : this.parents) {
                if (!TextUtils.isEmpty(parent)) {
                    resultBuilder.append("/").append(parent);
                }
            }
            result = resultBuilder.toString();
        }
        return result;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the raw JSON text, or "" when there is none; CREATOR reads "" back as an empty
	 * article.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		if (this.json != null) {
			out.writeString(this.json.toString());
		} else {
			out.writeString("");
		}
	}

	@Override
	public String toString() {
		return (this.json != null) ? this.json.toString() : "";
	}

	@Override
    public boolean hasJSON() {
        return this.json != null;
    }

    @Override
    public boolean hasMainImage() {
		return this.hasMainImage;
	}

	@Override
    public boolean hasMainGallery() {
		return this.hasMainGallery;
	}

	@Override
    public boolean hasMainVideo() {
		return this.hasMainVideo;
	}

	@Override
    public boolean isMultiPage() {
		return this.isMultiPage;
	}

	@Override
    public int getId() {
		return super.getInt(this.json, KEY.ID, -1);
	}

	@Override
    public long getTimestamp() {
		return super.getLong(this.json, KEY.TIMESTAMP, -1l);
	}

	@Override
    public String getUrl() {
		return super.getString(this.json, KEY.URL, null);
	}

	/**
	 * Reads the same url key as getUrl, so both return the same value.
	 */
	@Override
    public String getShareUrl() {
		return super.getString(this.json, KEY.URL, null);
	}

	@Override
    public String getOverhead() {
		return this.overhead;
	}

	@Override
    public String getHeadline() {
		return this.headline;
	}

	/**
	 * Returns the credit, with an empty credit turned into null, unless the first author has a
	 * non-empty name. In that case every later author with a non-empty name is appended after ",
	 * ", so names "A", "", "C" give "A, C". When the first name is empty, the credit is returned
	 * even if later authors have names.
	 */
	@Override
    public String getAuthorsFormatted() {
		String authorsFormatted = getCredit();
		JSONArray authorsJsonArray = super.getJSONArray(this.json, KEY.AUTHORS);

		if (authorsJsonArray != null) {
			int length = authorsJsonArray.length();

			if (length > 0) {
				JSONObject firstAuthorJson = super.getJSONObject(authorsJsonArray, 0);
				String firstAuthor = super.getString(firstAuthorJson, KEY.AUTHORS_NAME, null);

				if (!TextUtils.isEmpty(firstAuthor)) {
					StringBuilder sb = new StringBuilder(firstAuthor);

					for (int i = 1; i < length; i++) {
						JSONObject authorJson = super.getJSONObject(authorsJsonArray, i);

						if (authorJson != null) {
							String author = super.getString(authorJson, KEY.AUTHORS_NAME, null);

							if (!TextUtils.isEmpty(author)) {
								sb.append(", ").append(author);
							}
						}
					}

					authorsFormatted = sb.toString();
				}
			}
		}

		return authorsFormatted;
	}

	private String getCredit() {
		String credit = super.getString(this.json, KEY.CREDIT, null);

		if ((credit != null) && (credit.length() == 0)) {
			credit = null;
		}

		return credit;
	}

	@Override
    public String getPrefix() {
		return super.getString(this.json, KEY.PREFIX, null);
	}

	/**
	 * Null when there is no text. Texts are joined in SparseArray key order, and all but the last
	 * are wrapped in paragraphs. Example: a, b, c gives "<p>a</p><p>b</p>c"; a alone gives "a".
	 */
	@Override
    public String getNewsText() {
		SparseArray<String> newsText = this.articleContentJsonHelper.getText();
		String result = null;

		if (newsText.size() > 0) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < newsText.size() - 1; i++) {
				sb.append("<p>").append(newsText.valueAt(i)).append("</p>");
			}
			// the last text is appended without a paragraph
			sb.append(newsText.valueAt(newsText.size() - 1));

			result = sb.toString();
		}

		return result;
	}

	@Override
    public ImageJsonHelper getMainImageJsonHelper() {
		return this.mainImageJsonHelper;
	}

	@Override
    public String getMainImageUrl(boolean _16x9, int dpi) {
		return (this.mainImageJsonHelper != null) ? this.mainImageJsonHelper.getUrl(_16x9, dpi) : null;
	}

	@Override
    public String getMainImageText() {
		return (this.mainImageJsonHelper != null) ? this.mainImageJsonHelper.getSubtext() : null;
	}

	@Override
    public String getMainImageCredit() {
		return (this.mainImageJsonHelper != null) ? this.mainImageJsonHelper.getCredit() : null;
	}

	/**
	 * Returns null when the gallery has no image array, when from exceeds to, or when from is past
	 * the last image. Otherwise the array has exactly to - from + 1 slots, and slots beyond the
	 * last image stay null. With 5 images, from 3 and to 6 give {url3, url4, null, null}.
	 */
	@Override
    public String[] getMainGalleryImagesUrls(boolean _16x9, int dpi, int from, int to) {
		String[] imagesUrls = null;
		ImageJsonHelper[] imageJsonHelpers = this.mainGalleryJsonHelper.getImageJsonHelpers();

        if (Utils.isLoggingEnabled()) Log.d("ArticleJsonHelper#getMainGalleryImagesUrls", "imageJsonHelpers is " + (imageJsonHelpers == null ? "null" : "not null"));

		// Check and limit passed array boundaries
		if ((imageJsonHelpers != null) && (from <= to) && (from < imageJsonHelpers.length)) {
            imagesUrls = new String[to - from + 1]; // "+1" the array should contain the 'to'-index as well

            // Get image URLs for given from-to list of gallery images
            for (int i = 0, j = from; (i < imagesUrls.length) && (j < Math.min(to + 1, imageJsonHelpers.length)); i++, j++) {
                imagesUrls[i] = imageJsonHelpers[j].getUrl(_16x9, dpi);
            }
		}

		return imagesUrls;
	}

	@Override
    public GalleryJsonHelper getMainGalleryJsonHelper() {
		return this.mainGalleryJsonHelper;
	}

	@Override
    public VideoJsonHelper getMainVideoJsonHelper() {
		return this.mainVideoJsonHelper;
	}

	@Override
    public int getPageCount() {
		return this.pagingJsonHelper.getCount();
	}

	@Override
    public int getCurrentPage() {
		return this.pagingJsonHelper.getCurrentPage();
	}

	/**
	 * Null for single-page articles. Otherwise index must lie within the paging helper's URL list,
	 * whose slots are null for entries without a url.
	 */
	@Override
    public String getPagingSubPageJsonUrl(int index) {
		return (!isMultiPage()) ? null : this.pagingJsonHelper.getArticleJsonUrls()[index];
	}

	@Override
    public String[] getParents() {
		return parents;
	}

	@Override
    @Nullable
    public String getRessort() {
        return ressort;
    }

    /**
     * Takes the name of the last entry of the parents array. A missing or empty array, or a last
     * entry that is not an object, gives null, because optJSONObject returns null for an index out
     * of range.
     */
    @Nullable
    private String retrieveRessortFromParents(){
        String ressort = null;
        JSONArray parents = super.getJSONArray(this.json, KEY.PARENTS);
        JSONObject lastParent;
        if (parents != null) {
            lastParent = parents.optJSONObject(parents.length() - 1);
            if (lastParent != null) {
                ressort = lastParent.optString(KEY.PARENTS_NAME.toString(), null);
            }
        }
        return ressort;
    }

	@Override
	@NonNull
	public TrackingElement getTrackingElement() {
		return trackingElement;
	}
}
