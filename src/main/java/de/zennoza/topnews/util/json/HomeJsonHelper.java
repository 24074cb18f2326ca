/*
 * Abstract base for home-feed JSON. The constructor walks the contents array and keeps each
 * block's BlockContents array in blockContentsJsonArrays, which subclasses read to produce
 * getTopArticleJsonUrls. KEY names the fields of blocks and teasers, and TYPE holds the teaser
 * type strings.
 */
package de.zennoza.topnews.util.json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class HomeJsonHelper extends JsonHelper {
	protected enum TYPE {
		ARTICLE_TEASER("articleteaser"), VIDEO_TEASER("videoteaser"), GALLERY_TEASER("galleryteaser"),
		;

		private final String value;

		private TYPE(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	protected enum KEY implements JsonHelper.JSON_KEY_ENUM {
		CONTENTS("contents"),
		BLOCKNAME("BlockName"),
		BLOCKTYPE("BlockType"),
		BLOCKHEADLINE("BlockHeadline"),
		BLOCKCONTENTS("BlockContents"),
		TYPE("type"),
		ID("id"),
		TIMESTAMP("timestamp"),
		URL("url"),
		HEADLINE("headline"),
		OVERHEAD("overhead"),
		TEXT("text"),
		IMAGE("image"),
		GALLERY_TEASER("galleryteaser"),
		VIDEO_TEASER("videoteaser")
        ;

		private final String value;
		

		private KEY(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	private JSONObject json = null;
	/**
	 * One slot per contents entry, at the same index. It stays null when contents is missing, and
	 * it is package-visible so subclasses can read it.
	 */
	JSONArray[] blockContentsJsonArrays = null;

	HomeJsonHelper(JSONObject json) {
		this.json = json;
		JSONArray contentsJsonArray = super.getJSONArray(json, KEY.CONTENTS);

		if (contentsJsonArray != null) {
			this.blockContentsJsonArrays = new JSONArray[contentsJsonArray.length()];

			for (int i = 0; i < contentsJsonArray.length(); i++) {
				JSONObject contentItem = super.getJSONObject(contentsJsonArray, i);

				this.blockContentsJsonArrays[i] = super.getJSONArray(contentItem, KEY.BLOCKCONTENTS);
			}
		} else {
			// Reached whenever the contents array is missing, including when json itself is null,
			// and the block array then stays null.
			String DEBUG_TAG = this.getClass().getSimpleName();
			String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;
			Log.e(ERROR_TAG_JSON + "#HomeJsonHelper", "Passed JSONObject is null!");
		}
	}

	@Override
	public String toString() {
		return (this.json != null) ? this.json.toString() : "";
	}

	/**
	 * Subclasses derive the article URLs, typically from blockContentsJsonArrays.
	 */
	public abstract String[] getTopArticleJsonUrls();
}
