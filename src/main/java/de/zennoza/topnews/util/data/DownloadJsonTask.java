package de.zennoza.topnews.util.data;

import android.os.AsyncTask;
import android.util.Log;

import de.zennoza.topnews.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Background task for download jsons from a given url (GET method). 
 */
abstract class DownloadJsonTask extends AsyncTask<String, Integer, JSONObject> {

	/**
	 * Every download runs through the synchronized downloadJSON, so calls on one task instance
	 * never overlap.
	 */
	@Override
	protected JSONObject doInBackground(String... params) {
		// The actual downloading is handled in the synchronized downloadJSON() method
		return downloadJSON(params);
	}
	
	
	/**
	 * Main method for download jsons from internet by using a {@link DefaultHttpClient}.
	 * The HTTP request is the same as for an URL called from browser (= 'GET').
	 * Using POST-Method is not supported! <p>
	 * HINT:<br> 
	 * By default the following parameters are set for the request:
	 * connection timeout: 10 seconds, socket timeout: 20 seconds.
	 * 
	 * @param params The url to get content from. Only a single url is used;
	 * 	if you pass multiple urls, an empty request url is used!
	 * @return The previously downloaded {@link JSONObject}.
	 */
	synchronized private JSONObject downloadJSON(String... params) {
		// Null or empty url --> RETURN
		if (params == null || params.length == 0 || params[0] == null || params[0].length() == 0) {
			return null;
		}
		// Cancellation is checked here and again just before the network call, so a cancelled task
		// skips the request.
		if (isCancelled()) {
			return null;
		}
		
		String request = "";
		// Currently just one url is used.
		if (params.length == 1) {
			request = params[0];
		}
		
		if (Utils.isLoggingEnabled()) {
			Log.d(Utils.getLogTag(this, "downloadJSON"), "Request: " + request);
		}
		HttpGet httpGet = new HttpGet(request);
		HttpParams httpParameters = new BasicHttpParams();
		// connection timeout in milliseconds (10000ms = 10s)
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// socket timeout in milliseconds (20000ms = 20s)
		int timeoutSocket = 20000;
		// The socket timeout limits each wait for data, not the total download time.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// A new client is built for each call, is not shared and is shut down after it.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		if (isCancelled()) {
			return null;
		}
		try {
			// The status code is only logged. A non-JSON error body fails to parse and ends in
			// null.
			HttpResponse response = httpClient.execute(httpGet);
			Log.i(Utils.getLogTag(this, "downloadJSON"), "HttpResponse: " + response.getStatusLine().toString());

			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				InputStream inputstream = httpEntity.getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(inputstream));
				StringBuilder s_buffer = new StringBuilder();
				String line = "";
				// Dropping line breaks is harmless for JSON, because whitespace between tokens
				// does not matter and newlines inside strings are escaped.
				while ((line = buffer.readLine()) != null) {
					s_buffer.append(line);
				}

				// Throws JSONException when the top-level value is not an object.
				JSONObject json = new JSONObject(s_buffer.toString());
				inputstream.close();
				return json;
			}
		} catch (Exception e) {
			// Every failure lands here, including I/O and parse errors, and the method then
			// returns null.
			Log.w(Utils.getLogTag(this, "downloadJSON"), "Connection timeout!", e);
		} finally {
			// closes the connection with any stream still open on it
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	
	
	@Override
	abstract protected void onPostExecute(JSONObject result);
}
