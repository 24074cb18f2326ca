/*
 * Puts an optional cache in front of the download done by DownloadJsonTask, using the first
 * parameter as the URL and the cache key. The background step first asks the cache and downloads
 * only when it returns null, then passes the download result back to the cache. The post-execute
 * step only logs where the result came from.
 */
package de.zennoza.topnews.util.data;

import android.util.Log;

import de.zennoza.topnews.util.Utils;

import org.json.JSONObject;

public abstract class LoadJsonTask extends DownloadJsonTask {
	private final String		DEBUG_TAG	= "LoadJsonTask$" + hashCode();
	private final JsonCache		jsonCache;

	/**
	 * @param jsonCache
	 *            Pass a JsonCache here, or null, if you don't like
	 *            to use caching...
	 */
	public LoadJsonTask(final JsonCache jsonCache) {
		this.jsonCache = jsonCache;
	}

	@Override
	protected JSONObject doInBackground(final String... params) {
		JSONObject json = null;
		// A null, empty or missing first parameter, or a task that is already cancelled, returns
		// null without touching the cache or the network. Only params[0] is used as the key,
		// although all params are forwarded to the download.
		if (params != null && params.length != 0 && params[0] != null && params[0].length() != 0 && !isCancelled()) {
			final String downloadUrl = params[0];

			if (jsonCache != null) {
				json = jsonCache.getJsonFromCache(downloadUrl);
			}

			if (json == null) {
				json = super.doInBackground(params);
				if (Utils.isLoggingEnabled()) {
					Log.d(DEBUG_TAG + "#doInBackground", "JSON has been successfully downloaded: " + (json != null ? "TRUE" : "FALSE"));
					Log.d(DEBUG_TAG + "#doInBackground", "URL: " + downloadUrl);
				}
				if (jsonCache != null) {
					// The download result is handed to the cache even when it is null, for example
					// after a failed download.
					jsonCache.addJsonToCache(downloadUrl, json);
				}
			}
		}
		return json;
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		if (Utils.isLoggingEnabled()) {
			if (jsonCache != null && jsonCache.isMemCached()) {
				Log.d(DEBUG_TAG + "#onPostExecute", "JSON from MEMORY cache");
			} else if (jsonCache != null && jsonCache.isDiskCached()) {
				Log.d(DEBUG_TAG + "#onPostExecute", "JSON from DISK cache");
			} else if (result != null) {
				Log.d(DEBUG_TAG + "#onPostExecute", "JSON downloaded");
			}
		}
	}
}
