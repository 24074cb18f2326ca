/*
 * Reads the paging object of a multi-page article: its page count, its current page and the page
 * entries under articles. ArticleJsonHelper builds one per article and reads its count, current
 * page and page URLs from it.
 */
package de.zennoza.topnews.util.json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlePagingJsonHelper extends JsonHelper {
	private enum KEY implements JSON_KEY_ENUM {
		COUNT("count"),
		CURRENT_PAGE("currentPage"),
		ARTICLES("articles"),
		ARTICLES_ID("id"),
		ARTICLES_URL("url"),
		ARTICLES_PAGE("page"), ;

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
	private JSONArray jsonArray = null;

	public ArticlePagingJsonHelper(JSONObject json) {
		if (json == null) {
			String DEBUG_TAG = this.getClass().getSimpleName();
			Log.w("JSON Exception: " + DEBUG_TAG, "Passed JSONObject is NULL!");
		} else {
			this.json = json;

			this.jsonArray = super.getJSONArray(this.json, KEY.ARTICLES);
		}
	}

	@Override
	public String toString() {
		return (this.json != null) ? this.json.toString() : "";
	}

	/**
	 * Passes 1 as the default for a missing count and, below, 0 for a missing current page.
	 */
	public int getCount() {
		return super.getInt(this.json, KEY.COUNT, 1);
	}

	public int getCurrentPage() {
		return super.getInt(this.json, KEY.CURRENT_PAGE, 0);
	}

	public String[] getArticleJsonUrls() {
		String[] result = null;

		if (jsonArray != null) {
			result = new String[jsonArray.length()];

			for (int i = 0; i < result.length; i++) {
				String newUrl = super.getString(super.getJSONObject(jsonArray, i), KEY.ARTICLES_URL, null);
				// an entry without a url leaves its slot null
				if (newUrl != null) {
					newUrl = newUrl.replace("http://www.", "http://json.");
					newUrl += "/?cst=5";
				}

				result[i] = newUrl;
			}
		}

		return result;
	}
}
