package de.zennoza.topnews.util.data;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import de.zennoza.topnews.util.Utils;

/**
 * AsyncTask to load bitmaps from urls. If a bitmap is already cached, 
 * this task will return the cached one. 
 * Otherwise the bitmap will be downloaded from given url and getting
 * put into {@link ImageCache}.
 */
public abstract class LoadImageTask extends DownloadImageTask {

	private final static String DEBUG_TAG = "LoadImageTask";
	
	/** Memory and disk cache for the images */
	private final ImageCache bitmapCache;
	
	
	/**
	 * Constructor 
	 * @param imageCache instance of an image cache
	 */
	public LoadImageTask(ImageCache imageCache) {
		// The cache may be null. Then every URL is downloaded and nothing is cached.
		this.bitmapCache = imageCache;
	}
	
	
	@Override
	protected Bitmap[] doInBackground(String... params) {
		if (params == null || params.length == 0) {
			return null;
		}
		/*
		 * Check if image is present in cache. 
		 * If not, add download url to array, from which we will need to download
		 *  images. 
		 */
		SparseArray<String> needToDownload = new SparseArray<String>();
		Bitmap[] resultImages = new Bitmap[params.length];
		for (int idx=0; idx<params.length; idx++) {
			// Cancelling discards hits already found in the cache.
			if (isCancelled()) {
				return null;
			}
			// downloadUrl is key of image in cache
			final String imageUrl = params[idx];
			
			// Try to read image from cache
			Bitmap imageBitmap = null;
			if (bitmapCache != null) {
				imageBitmap = bitmapCache.getBitmapFromCache(imageUrl);
			}
			
			if (imageBitmap != null) {
				// Image from cache
				resultImages[idx] = imageBitmap;
				if (Utils.isLoggingEnabled()) {
					// The flags are read right after getBitmapFromCache, so they describe this
					// URL's lookup.
					if (bitmapCache.isMemCached()) {
						Log.d(DEBUG_TAG, "Image from MEMORY cache: " + imageUrl);
					} else if (bitmapCache.isDiskCached()) {
						Log.d(DEBUG_TAG, "Image from DISK cache: " + imageUrl);
					}
				}
			} else {
				// Indices are appended in ascending order, so keyAt(pos) gives the original slot
				// of the pos-th download.
				needToDownload.append(idx, imageUrl);
			}
		}
		
		/*
		 * Download all previous not cached images
		 */
		if (needToDownload.size() > 0) {
			// downloadUrls[pos] pairs with needToDownload.keyAt(pos).
			String[] downloadUrls = new String[needToDownload.size()];
			for (int pos=0; pos<needToDownload.size(); pos++) {
				downloadUrls[pos] = needToDownload.valueAt(pos);
			}
			
			// The superclass returns an array in the same order as downloadUrls, or null when
			// cancelled.
			Bitmap[] downloadedImages = super.doInBackground(downloadUrls);
			
			// On null, every slot that needed a download stays null in the result.
			if (downloadedImages != null) {
				// New images are added on cache with according url as key
				for (int i=0; i<downloadedImages.length; i++) {
					if (isCancelled()) {
						return null;
					}
					
					if (Utils.isLoggingEnabled()) {
						Log.d(DEBUG_TAG, "Image " + (i+1) + " of " + downloadedImages.length
								+ " successfully downloaded: " + ((downloadedImages[i] != null) ? "TRUE" : "FALSE"));
						Log.d(DEBUG_TAG, "URL: " + downloadUrls[i]);
					}
					if (bitmapCache != null) {
						// addBitmapToCache skips null bitmaps, so failed downloads are retried on
						// the next load.
						bitmapCache.addBitmapToCache(downloadUrls[i], downloadedImages[i]);
					}
				}
				
				// Put the new downloaded images on their right position in result array
				for (int idx=0; idx<downloadedImages.length; idx++) {
					// This maps each download back to its position in params.
					final int pos = needToDownload.keyAt(idx);
					resultImages[pos] = downloadedImages[idx];
				}
			}
		}
		
		return resultImages;
	}
	
	
	@Override
	abstract protected void onPostExecute(Bitmap[] result);
}
