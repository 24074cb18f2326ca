package de.zennoza.topnews.util.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.DiskLruCache;

import de.zennoza.topnews.util.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * This class handles a {@link DiskLruCache}, which is used to cache JSON-Objects.
 */
public class DiskLruJsonCache {
	
	/**
	 * The tag is the runtime simple class name, so a subclass logs under its own name.
	 */
	private final String DEBUG_TAG = getClass().getSimpleName();
	
	/** Version of this cache. We don't really need it, but it's required for constructor. */
	private static final int APP_VERSION = 1;
    /**
     * Each entry holds exactly one value, so stream index 0 is the only one written and read
     * below.
     */
    private static final int VALUE_COUNT = 1;
    private static final int IO_BUFFER_SIZE = 4096;
    /**
     * Maximum size of this cache in bytes. 
     * The default disk usage size is 2MB (1024*1024 = 1MB).
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 2;
    /** Name of subdirectory for cache files. */
    private static final String DISK_CACHE_SUBDIR = "json_cache";
    
    /** Instance of actual cache */
    private DiskLruCache mDiskCache;
    
    
    /**
	 * Constructor
	 * @param context
	 */
	public DiskLruJsonCache(Context context) {
		// If open throws, the exception is only printed and mDiskCache stays null; every method
		// then finds nothing and stores nothing.
		try {
			/*
			 * Opens the cache in {@code directory}, creating a cache if none exists there.
			 * 
			 * public static DiskLruCache open (File directory, int appVersion, int valueCount, long maxSize)
			 * Parameters
			 * 		directory 	A writable directory
			 * 		appVersion 
			 * 		valueCount 	the number of values per cache entry. Greater than 0.
			 * 		maxSize 	the maximum number of bytes this cache should use to store  
			 */
			mDiskCache = DiskLruCache.open(getDiskCacheDir(context), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes the specified jsonObject into the given cache editor.
	 * 
	 * @param json The JSON-Object to put
	 * @param editor The read-write object of this cache
	 * @return true if jsonObject was written
	 * @throws IOException 
	 */
	private boolean writeJsonToFile(JSONObject json, DiskLruCache.Editor editor) throws IOException {
		boolean written = false;
		OutputStream out = null;
		try {
			// Index 0 is the single value slot allowed by VALUE_COUNT.
			out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
			// getBytes() uses the platform default charset, the same one the InputStreamReader in
			// get() decodes with.
			out.write(json.toString().getBytes());
			// A failed write throws instead of reaching this line; put's catch block then aborts
			// the edit.
			written = true;
		} finally {
			// Closing flushes the buffered bytes into the editor's file, which must happen before
			// put calls commit().
			if (out != null) {
				out.close();
			}
		}
		
		return written;
	}
	
	
	/**
	 * Get the app cache directory, external if available, internal otherwise
	 * @param context The context to use
	 * @return The cache directory
	 */
	private File getDiskCacheDir(Context context) {
		// Find the dir to save cached files
	    String cachePath;
	    // External storage is used only while it is mounted; otherwise the internal cache
	    // directory is used.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        File externalCacheDir = Utils.getExternalCacheDir(context);
	        // A null external directory falls back to the internal cache directory.
	        if (externalCacheDir != null) {
		        cachePath = externalCacheDir.getPath();
	        } else {
	        	cachePath = context.getCacheDir().getPath();
	        }
	        
	    } else {
	    	cachePath = context.getCacheDir().getPath();
	    }
	    
	    if (Utils.isLoggingEnabled()) {
	    	Log.d(DEBUG_TAG + "#getDiskCacheDir()", cachePath);
	    }
	    // For example, "<cache root>/json_cache". DiskLruCache.open creates the directory when it
	    // does not exist.
	    return new File(cachePath + File.separator + DISK_CACHE_SUBDIR);
	}
	
	
	/**
	 * Add a new JSON-Object to cache
	 * @param key
	 * @param json
	 */
	public void put(String key, JSONObject json) {
		DiskLruCache.Editor editor = null;
		try {
			// DiskLruCache returns null while another edit on the same key is open, so the value
			// is dropped without error.
			editor = mDiskCache.edit(key);
			if (editor == null) {
				return;
			}
			
			boolean added = writeJsonToFile(json, editor);
			if (added) {
				// Commit first so the journal marks the entry clean, then flush so that journal
				// record reaches disk.
				editor.commit();
				mDiskCache.flush();
				if (Utils.isLoggingEnabled()) {
					Log.d(DEBUG_TAG + "#put()", "json put on disk cache " + key);
				}
			} else {
				editor.abort();
				if (Utils.isLoggingEnabled()) {
					Log.d(DEBUG_TAG + "#put()", "ERROR on: json put on disk cache " + key);
				}
			}
		} catch (Exception e) {
			if (Utils.isLoggingEnabled()) {
				Log.d(DEBUG_TAG + "#put()", "ERROR on: json put on disk cache " + key);
			}
			// Aborting releases the key for later edits. Errors from abort are swallowed, so put
			// never throws.
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (Exception ignored) {
			}
		}
		if (Utils.isLoggingEnabled()) {
			Log.d(DEBUG_TAG, "disk cache is " + (mDiskCache == null || mDiskCache.isClosed() ? "CLOSED" : "OPEN"));
		}
	}
	
	
	/**
	 * Get a JSON-Object from cache
	 * @param key The key of requested JSON-Object
	 * @return JSON-Object if cached, {@code null} otherwise
	 */
	public JSONObject get(String key) {
		JSONObject json = null;
		
		DiskLruCache.Snapshot snapshot = null;
		try {
			// The result is null when the key is absent or its entry was never committed.
			snapshot = mDiskCache.get(key);
			
			if (Utils.isLoggingEnabled()) {
				Log.d(DEBUG_TAG + "#get()", "get(" + key + ") returns "
						+ ((snapshot == null) ? "NULL" : "not NULL"));
			}
			if (snapshot == null) {
				return json;
			} else {
				InputStream in = snapshot.getInputStream(0);
				if (in != null) {
					BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
					StringBuilder s_buffer = new StringBuilder();
					String line = "";
					// readLine drops line breaks. This is lossless here because toString() escapes
					// newlines inside JSON strings.
					while ((line = buffer.readLine()) != null) {
						s_buffer.append(line);
					}
					// Malformed or truncated content throws JSONException, which is caught below,
					// so get returns null.
					json = new JSONObject(s_buffer.toString());
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the snapshot in finally also releases its streams when reading or parsing
			// fails.
			if (snapshot != null) {
				snapshot.close();
			}
		}
		
		if (Utils.isLoggingEnabled()) {
			Log.d(DEBUG_TAG + "#get()", (json == null) ? "" : ("json read from disk " + key));
		}
		return json;
	}
	
	
	/**
	 * Checks if a JSON-Object with the given key is cached. 
	 * @param key The cache key to check
	 * @return true if JSON-Object exists in cache, false otherwise
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			// The snapshot is opened only to test for presence and is closed straight away.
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
		if (Utils.isLoggingEnabled()) {
			Log.d(DEBUG_TAG + "#clearCache()", "disk cache CLEARED");
		}
		try {
			// delete() closes the DiskLruCache and removes its directory. This class never reopens
			// it.
			mDiskCache.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
