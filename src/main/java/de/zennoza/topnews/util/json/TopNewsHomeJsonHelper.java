package de.zennoza.topnews.util.json;

import android.util.Log;

import de.zennoza.topnews.util.Utils;

import org.json.JSONObject;

public class TopNewsHomeJsonHelper extends HomeJsonHelper {

	private final String DEBUG_TAG = getClass().getSimpleName();
	private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;

	public TopNewsHomeJsonHelper(JSONObject json) {
		super(json);
	}

	/**
	 * Reads the first teaser of each block in order and keeps only article teasers, up to 7. The
	 * array always has 7 slots, and unfilled slots are null.
	 */
	@Override
	public String[] getTopArticleJsonUrls() {
		String[] urls = null;
		final int MAX_ARTICLES = 7;

		if (blockContentsJsonArrays == null) {
			Log.w(ERROR_TAG_JSON + "getArticleJsonUrls", "Could not retrieve Urls. No Data available!");
			// Null, not an empty array, when no blocks exist.
			return urls;
		}

		urls = new String[MAX_ARTICLES];

		int i = 0;
		int j = i;

		while (i < MAX_ARTICLES && j < blockContentsJsonArrays.length) {
			// j walks the blocks and i counts filled slots. Example: blocks [article, video,
			// article] fill slots 0 and 1 from blocks 0 and 2.
			TeaserJsonHelper teaserJsonHelper = new TeaserJsonHelper(super.getJSONObject(blockContentsJsonArrays[j], 0));
			// the teaser type may be missing in the home json; an article teaser without url is
			// skipped like any other teaser
			if (teaserJsonHelper.getType() != null && teaserJsonHelper.getType().equals(HomeJsonHelper.TYPE.ARTICLE_TEASER.toString())
					&& teaserJsonHelper.getUrl() != null) {
				String newUrl = teaserJsonHelper.getUrl().replace("http://www.", "http://json.");
				newUrl = newUrl + "/?cst=5";
				urls[i] = newUrl;
				if (Utils.isLoggingEnabled()) {
					Log.d(DEBUG_TAG + "#getArticleJsonUrls", newUrl);
				}
			} else {
				i--;
			}
			// article count may not be reached if gallery or video jsons are received.
			// Decrement to keep the counter and jump to next json.
			i++;
			j++;
		}
		return urls;
	}
}
