package de.zennoza.topnews.util.data;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import de.zennoza.topnews.util.Utils;

import org.json.JSONObject;

/**
 * This class handles a {@link LruCache} and a {@link DiskLruJsonCache}.
 */
public class JsonCache {
	
	private final String DEBUG_TAG = getClass().getSimpleName();
	
	private LruCache<String, JSONObject> memoryCache;
	private DiskLruJsonCache diskCache;
	/**
	 * Both flags describe only the latest getJsonFromCache call on this instance.
	 */
	private boolean isMemCached = false, isDiskCached = false;
	
	/**
	 * Constructor
	 * @param context The context to use
	 */
	public JsonCache(Context context) {
		init(context);
	}
	
	
	/**
	 * Adds a JSON-Object to the cache with specified key
	 * @param downloadUrl The url to the resource of this JSON-Object
	 * @param json The JSON-Object to add
	 */
	public void addJsonToCache(String downloadUrl, JSONObject json) {
		// Add to memory cache and disk cache
		if (json != null) {
			// Null objects are never cached.
			addJsonToMemCache(downloadUrl, json);
			addJsonToDiskCache(downloadUrl, json);
		}
	}
	
	
	/**
	 * Get a Json Object from cache. Search in memory cache and disk cache.
	 * @param downloadUrl The url to the resource of this json object
	 * @return JSONObject if cached, {@code null} otherwise
	 */
	public JSONObject getJsonFromCache(String downloadUrl) {
		// Reset first, so a miss reports false for both flags.
		isMemCached = false;
		isDiskCached = false;
		JSONObject json = getJsonFromMemCache(downloadUrl);
		if (Utils.isLoggingEnabled()) {
			Log.d(DEBUG_TAG, "MEM CACHE: json is: " + ((json == null) ? "NULL" : "NOT NULL"));
		}
		
		if (json != null) {
			// First check, if json file is contained in memory cache
			isMemCached = true;
		} else {
			// If not in memory cache, check disk cache
			json = getJsonFromDiskCache(downloadUrl);
			if (Utils.isLoggingEnabled()) {
				Log.d(DEBUG_TAG, "DISK CACHE: json is: " + ((json == null) ? "NULL" : "NOT NULL"));
			}
			
			if (json != null) {
				// A disk hit is copied into memory for later lookups.
				isDiskCached = true;
				// If read from disk cache, write to memory cache
				addJsonToMemCache(downloadUrl, json);
			} else {
				json = null;
			}
		}
		
		return json;
	}
	
	
	/**
	 * @return true if last loaded json file was read from memory cache
	 * @see #getJsonFromCache(String)
	 */
	public boolean isMemCached() {
		return isMemCached;
	}
	
	
	/**
	 * @return true if last loaded json file was read from disk cache, false otherwise
	 * @see #getJsonFromCache(String)
	 */
	public boolean isDiskCached() {
		return isDiskCached;
	}
	
	
	/**
	 * Clear all caches (memory and disk)
	 */
	public void clearCache() {
		// After this the DiskLruJsonCache has deleted and closed its underlying DiskLruCache.
		memoryCache.evictAll();
		diskCache.clearCache();
	}
	
	
	/**
	 * Adds a JSON-Object to the memory cache
	 * @param downloadUrl The url to the resource of this JSON-Object
	 * @param json The JSON-Object to add
	 */
	private void addJsonToMemCache(String downloadUrl, JSONObject json) {
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#addJsonToMemCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			// An object already in memory under this key is kept. A newer object for the same URL
			// does not replace it.
			if (getJsonFromMemCache(downloadUrl) == null) {
				memoryCache.put(key, json);
			}
		}
	}
	
	
	/**
	 * Adds a JSON-Object to the disk cache
	 * @param downloadUrl The url to the resource of this JSON-Object
	 * @param json The JSON-Object to add
	 */
	private void addJsonToDiskCache(String downloadUrl, JSONObject json) {
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#addJsonToDiskCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			// An existing disk entry is kept too, so the first stored object for a URL stays on
			// disk until the cache is cleared.
			if (!diskCache.containsKey(key)) {
				diskCache.put(key, json);
			}
		}
	}
	
	
	/**
	 * Get a JSON-Object from memory cache
	 * @param downloadUrl The url to the resource of this JSON-Object
	 * @return JSON-Object if cached, {@code null} otherwise
	 */
	private JSONObject getJsonFromMemCache(String downloadUrl) {
		JSONObject json = null;
		
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#getJsonFromMemCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			json =  memoryCache.get(key);
		}
		
		return json;
	}
	
	
	/**
	 * Get a JSON-Object from disk cache
	 * @param downloadUrl The url to the resource of this JSON-Object
	 * @return JSON-Object if cached, {@code null} otherwise
	 */
	private JSONObject getJsonFromDiskCache(String downloadUrl) {
		JSONObject json = null;
		
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#getJsonFromDiskCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			json = diskCache.get(key);
		}
		
		return json;
	}
	
	
	/**
	 * Generates a key for caching from the given download url.
	 * This method returns the decimal string of <code>downloadUrl.hashCode()</code>,
	 * in which the minus sign is replaced by an underscore.
	 * @param downloadUrl The url which shall be hashed. Can't be null.
	 * @return Generated key for cache
	 */
	private String generateKey(String downloadUrl) {
		// The key has only digits and '_', which fits DiskLruCache's key rules. URLs with equal
		// hashCode share one entry.
		String key = String.valueOf(downloadUrl.hashCode());
		return key.replace('-', '_');
	}
	
	
	/** 
	 * Initializes memory cache and disk cache.
	 * @param context The context to use
	 */
	private void init(Context context) {
		// getMemoryClass() is the app's heap limit in megabytes. The multiplication comes before
		// the division in int math, which stays in range for memClass below 2048.
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		/*
		 * max cache size = 1/8 of available memory for this memory cache.
		 * 1024 * 1024 = bytes to megabytes (total available memory is given in MB)
		 */
		final int cacheSize = (1024 * 1024) * memClass / 8;
		
		// Size is the byte length of the serialized text, not the heap footprint. For example,
		// {"a":1} counts 7 bytes.
		memoryCache = new LruCache<String, JSONObject>(cacheSize) {
			// Determine size of JSON-Object. (not number of JSON-Objects!)
			@Override
			protected int sizeOf(String key, JSONObject json) {
				// Return size in bytes.
				return json.toString().getBytes().length;
			}
		};
		
		// The disk cache is created after the memory cache.
		diskCache = new DiskLruJsonCache(context);
	}
}
