/*
 * Downloads every URL given to execute on the background thread and decodes each into a Bitmap,
 * returning an array whose indices match the input URLs; subclasses receive it in onPostExecute.
 */
package de.zennoza.topnews.util.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * AsyncTask for loading images from the internet as {@link Bitmap}s.
 */
public abstract class DownloadImageTask extends AsyncTask<String, Integer, Bitmap[]> {
	
	private final String DEBUG_TAG = getClass().getSimpleName();

	
	@Override
	protected Bitmap[] doInBackground(String... params) {
		// Null or empty input yields null rather than an empty array, so onPostExecute must handle
		// null.
		if (params == null || params.length == 0) {
			return null;
		}
		
		Bitmap[] images = new Bitmap[params.length];
		
		for (int i=0; i<params.length; i++) {
			// Cancellation is checked before each download; once cancelled, images already decoded
			// are discarded.
			if (isCancelled()) {
				return null;
			}
			
			// Create URL and inputstream
			String imageUrl = params[i];
			InputStream in = null;
			
			try {
				// Open connection
				URL url = new URL(imageUrl);
				in = url.openStream();
				// Get the bitmap
				images[i] = BitmapFactory.decodeStream(in);
			} catch (MalformedURLException e) {
				// A failed URL leaves null at its index, keeping result positions aligned with
				// params.
				images[i] = null;
				e.printStackTrace();
			} catch (IOException e) {
				images[i] = null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					// Close inputstream
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return images;
	}
	
	
	@Override
	abstract protected void onPostExecute(Bitmap[] result);
}
