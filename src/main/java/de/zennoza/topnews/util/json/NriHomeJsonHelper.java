/*
 * Builds article JSON urls for up to seven teasers taken in order from the first content block,
 * rewriting each teaser url to its JSON host with a query suffix.
 */
package de.zennoza.topnews.util.json;

import android.util.Log;

import de.zennoza.topnews.util.Utils;

import org.json.JSONObject;

public class NriHomeJsonHelper extends HomeJsonHelper {

	private final String DEBUG_TAG = getClass().getSimpleName();
	private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;


	public NriHomeJsonHelper(JSONObject json) {
		super(json);
	}



	@Override
	public String[] getTopArticleJsonUrls() {

		String[] urls = null;

		final int MAX_ARTICLES = 7;

		// With no block data the method returns null rather than an empty array.
		if(blockContentsJsonArrays != null && blockContentsJsonArrays[0] != null) {

			// A block of 3 teasers gives an array of length 3; a block of 10 is cut to 7.
			int numberOfArticles = Math.min(MAX_ARTICLES, blockContentsJsonArrays[0].length());
			urls = new String[numberOfArticles];

			for(int i = 0; i < numberOfArticles; i++) {

				TeaserJsonHelper teaserJsonHelper = new TeaserJsonHelper(super.getJSONObject(blockContentsJsonArrays[0], i));

				String newUrl = null;
				String url = teaserJsonHelper.getUrl();

				if(url != null) {
					newUrl = url.replace("http://www.", "http://json.");
					newUrl = newUrl + "/?cst=5";
				}

				urls[i] = newUrl;

				if (Utils.isLoggingEnabled()) {
					Log.d(DEBUG_TAG + "#getArticleJsonUrls", newUrl);
				}
			}
		} else {
			Log.w(ERROR_TAG_JSON + "getArticleJsonUrls", "Could not retrieve Urls. No Data available!");
		}

		return urls;
	}
}
