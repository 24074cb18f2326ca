package de.zennoza.topnews.util.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.DiskLruCache;

import de.zennoza.topnews.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles a {@link DiskLruCache}, which is used to cache bitmaps as PNG files.
 */
public class DiskLruImageCache {

	private final String DEBUG_TAG = getClass().getSimpleName();

	/** Version of this cache, required by the constructor of DiskLruCache. */
	private static final int APP_VERSION = 1;
	/** Each entry holds exactly one value, the compressed bitmap. */
	private static final int VALUE_COUNT = 1;
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	/** Maximum size of this cache in bytes: 10MB. */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
	/** Name of subdirectory for cache files. */
	private static final String DISK_CACHE_SUBDIR = "image_cache";

	/** Instance of actual cache */
	private DiskLruCache mDiskCache;

	/**
	 * If open throws, the exception is only printed and mDiskCache stays null.
	 */
	public DiskLruImageCache(Context context) {
		try {
			mDiskCache = DiskLruCache.open(new File(Utils.getDiskCacheDir(context), DISK_CACHE_SUBDIR), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add a new bitmap to cache; a failed write is aborted and dropped.
	 */
	public void put(String key, Bitmap bitmap) {
		DiskLruCache.Editor editor = null;
		try {
			editor = mDiskCache.edit(key);
			if (editor == null) {
				return;
			}
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
			boolean written;
			try {
				written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			if (written) {
				editor.commit();
				mDiskCache.flush();
			} else {
				editor.abort();
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + "#put()", "ERROR on: bitmap put on disk cache " + key, e);
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Get a bitmap from cache
	 * @return bitmap if cached, {@code null} otherwise
	 */
	public Bitmap get(String key) {
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(key);
			if (snapshot != null) {
				InputStream in = snapshot.getInputStream(0);
				if (in != null) {
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return bitmap;
	}

	/**
	 * Checks if a bitmap with the given key is cached.
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(key);
			contained = snapshot != null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return contained;
	}

	/**
	 * Clear the disk cache directory.
	 */
	public void clearCache() {
		try {
			mDiskCache.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
