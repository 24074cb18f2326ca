package de.zennoza.topnews.util.data;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import de.zennoza.topnews.util.Utils;

/**
 * This class handles a {@link LruCache} and a {@link DiskLruImageCache}<p>
 * <b>Note</b>, that not every android Version or device makes use of bitmap entries inside
 * the LRU cache or disk cache: For example in Android Version 2.3 only the references of 
 * the bitmaps where stored in a java heap.<p>
 * Since Android 3.0 the pixel data is stored on the C side of the heap.<p>
 * On Android versions before 3.0, it is therefore a best practice to call recycle() on 
 * {@link Bitmap}s no longer used.
 */
public class ImageCache {
	
	private final String DEBUG_TAG = getClass().getSimpleName();
	
	/** Maximum length of a cache key. */
	private static final int ALLOWED_KEY_LENGTH = 64;
	
	private LruCache<String, Bitmap> memoryCache;
	private DiskLruImageCache diskCache;
	/**
	 * Both flags describe only the latest getBitmapFromCache call on this instance.
	 */
	private boolean isMemCached = false, isDiskCached = false;
	
	/**
	 * Constructor
	 * @param context The context to use
	 */
	public ImageCache(Context context) {
		init(context);
	}
	
	
	/**
	 * Adds a bitmap to the cache with specified key
	 * @param downloadUrl The url to the resource of this bitmap
	 * @param bitmap The bitmap to add
	 */
	public void addBitmapToCache(String downloadUrl, Bitmap bitmap) {
		// Add to memory cache and disk cache
		if (bitmap != null) {
			// Null bitmaps, such as failed downloads, are never cached.
			addBitmapToMemCache(downloadUrl, bitmap);
			addBitmapToDiskCache(downloadUrl, bitmap);
		}
	}
	
	
	/**
	 * Get a bitmap from cache. Search in memory cache and disk cache.
	 * @param downloadUrl The url to the resource of this bitmap
	 * @return bitmap if cached, {@code null} otherwise
	 */
	public Bitmap getBitmapFromCache(String downloadUrl) {
		// Reset first, so a miss reports false for both flags.
		isMemCached = false;
		isDiskCached = false;
		Bitmap imageBitmap = getBitmapFromMemCache(downloadUrl);
		if (Utils.isLoggingEnabled()) {
			Log.d(DEBUG_TAG, "MEM CACHE: bitmap is: " + ((imageBitmap == null) ? "NULL" : "NOT NULL"));
		}
		
		if (imageBitmap != null) {
			// First check, if image is contained in memory cache
			isMemCached = true;
		} else {
			// If not in memory cache, check disk cache
			imageBitmap = getBitmapFromDiskCache(downloadUrl);
			if (Utils.isLoggingEnabled()) {
				Log.d(DEBUG_TAG, "DISK CACHE: bitmap is: " + ((imageBitmap == null) ? "NULL" : "NOT NULL"));
			}
			
			if (imageBitmap != null) {
				// A disk hit is copied into memory, so the next lookup is served from memory.
				isDiskCached = true;
				// If read from disk cache, write to memory cache
				addBitmapToMemCache(downloadUrl, imageBitmap);
			} else {
				imageBitmap = null;
			}
		}
		
		return imageBitmap;
	}
	
	
	/**
	 * @return true if last loaded image was read from memory cache
	 * @see #getBitmapFromCache(String)
	 */
	public boolean isMemCached() {
		return isMemCached;
	}
	
	
	/**
	 * @return true if last loaded image was read from disk cache, false otherwise
	 * @see #getBitmapFromCache(String)
	 */
	public boolean isDiskCached() {
		return isDiskCached;
	}
	
	
	/**
	 * Clear all caches (memory and disk)
	 */
	public void clearCache() {
		memoryCache.evictAll();
		diskCache.clearCache();
	}
	
	
	/**
	 * Adds a bitmap to the memory cache
	 * @param downloadUrl The url to the resource of this bitmap
	 * @param bitmap The bitmap to add
	 */
	private void addBitmapToMemCache(String downloadUrl, Bitmap bitmap) {
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#addBitmapToMemCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			// Check if present. If not, put image in cache.
			if (getBitmapFromMemCache(downloadUrl) == null) {
				memoryCache.put(key, bitmap);
			}
		}
	}
	
	
	/**
	 * Adds a bitmap to the disk cache
	 * @param downloadUrl The url to the resource of this bitmap
	 * @param bitmap The bitmap to add
	 */
	private void addBitmapToDiskCache(String downloadUrl, Bitmap bitmap) {
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#addBitmapToDiskCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			// An existing disk entry is kept. The disk cache is always addressed by the generated
			// key, never the raw URL.
			if (!diskCache.containsKey(key)) {
				diskCache.put(key, bitmap);
			}
		}
	}
	
	
	/**
	 * Get a bitmap from memory cache
	 * @param downloadUrl The url to the resource of this bitmap
	 * @return Bitmap if cached, {@code null} otherwise
	 */
	private Bitmap getBitmapFromMemCache(String downloadUrl) {
		Bitmap bitmap = null;
		
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#getBitmapFromMemCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			if (memoryCache != null) {
				bitmap = memoryCache.get(key);
			}
		}
		return bitmap;
	}
	
	
	/**
	 * Get a bitmap from disk cache
	 * @param downloadUrl The url to the resource of this bitmap
	 * @return Bitmap if cached, {@code null} otherwise
	 */
	private Bitmap getBitmapFromDiskCache(String downloadUrl) {
		Bitmap bitmap = null;
		
		if (downloadUrl == null) {
			Log.e(DEBUG_TAG + "#getBitmapFromDiskCache", "downloadUrl is null!");
		} else {
			String key = generateKey(downloadUrl);
			if (diskCache != null) {
				bitmap = diskCache.get(key);
			}
		}
		return bitmap;
	}
	
	
	/**
	 * Generates a key for caching from the given download url.
	 * This method returns the decimal string of <code>downloadUrl.hashCode()</code>,
	 * in which the minus sign is replaced by an underscore.
	 * @param downloadUrl The url which shall be hashed. Can't be null.
	 * @return Generated key for cache
	 */
	private String generateKey(String downloadUrl) {
		// Different URLs with equal hashCode map to one key and share one entry. For example,
		// hashCode -123456 gives "_123456".
		String key = String.valueOf(downloadUrl.hashCode());
		
		// Keys contain only digits and '_', at most 11 characters.
		return key.replace('-', '_');
	}
	
	
	/** 
	 * Initializes memory cache and disk cache.
	 * @param context The context to use
	 */
	private void init(Context context) {
		// getMemoryClass() is the app's heap limit in megabytes.
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		/*
		 * max cache size = 1/8 of available memory for this memory cache.
		 * 1024 * 1024 = bytes to megabytes (total available memory is given in MB)
		 */
		final int cacheSize = (1024 * 1024) * memClass / 8;
		
		// For memClass 32, cacheSize is 32 * 1048576 / 8 = 4,194,304 bytes. sizeOf must report
		// bytes to match: a 100x100 ARGB_8888 bitmap counts 400 * 100 = 40,000.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// Determine size of bitmap. (not number of bitmaps!)
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Return size in bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		
		// The disk cache is created after the memory cache.
		diskCache = new DiskLruImageCache(context);
	}
}
