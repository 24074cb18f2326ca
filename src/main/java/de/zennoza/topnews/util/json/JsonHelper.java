/*
 * Gives subclasses lookup methods that read one typed value from a JSONObject or JSONArray and
 * never let a JSONException escape. Each method logs a warning and falls back to the caller's
 * default, or to null for objects and arrays, when the container is null or the key or index is
 * missing or holds the wrong type. Keys are passed as JSON_KEY_ENUM constants whose toString is
 * the JSON key.
 */
package de.zennoza.topnews.util.json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHelper {

	private final String DEBUG_TAG = getClass().getSimpleName();
	private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;

	/**
	 * Redeclaring toString states the contract for key enums: their string form is the raw key
	 * name used in every lookup.
	 */
	public interface JSON_KEY_ENUM {
		@Override
		String toString();
	}

	boolean getBoolean(JSONObject json, JSON_KEY_ENUM key, boolean defValue) {
		if (json == null) {
			Log.w(ERROR_TAG_JSON + "#getBoolean()", "Passed JSONObject is null!");
		} else {
			try {
				// The parameter doubles as the result and is overwritten only when the lookup
				// succeeds.
				defValue = json.getBoolean(key.toString());
			} catch (JSONException e) {
				Log.w(ERROR_TAG_JSON + "#getBoolean()", "Passed JSONObject is null!");
			}
		}
		return defValue;
	}

	/**
	 * The only protected getter; the others are package-private and reachable only from this
	 * package.
	 */
	protected String getString(JSONObject json, JSON_KEY_ENUM key, String defValue) {
		if (json == null) {
			Log.w(ERROR_TAG_JSON + "#getString()", "Passed JSONObject is null!");
		} else {
			try {
				defValue = json.getString(key.toString());
			} catch (JSONException e) {
				Log.w(ERROR_TAG_JSON + "#getString()", e.getMessage());
			}
		}
		return defValue;
	}

	int getInt(JSONObject json, JSON_KEY_ENUM key, int defValue) {
		if (json == null) {
			Log.w(ERROR_TAG_JSON + "#getInt()", "Passed JSONObject is null!");
		} else {
			try {
				defValue = json.getInt(key.toString());
			} catch (JSONException e) {
				Log.w(ERROR_TAG_JSON + "#getInt()", e.getMessage());
			}
		}
		return defValue;
	}

	long getLong(JSONObject json, JSON_KEY_ENUM key, long defValue) {
		if (json == null) {
			Log.w(ERROR_TAG_JSON + "#getLong()", "Passed JSONObject is null!");
		} else {
			try {
				defValue = json.getLong(key.toString());
			} catch (JSONException e) {
				Log.w(ERROR_TAG_JSON + "#getLong()", e.getMessage());
			}
		}
		return defValue;
	}

	JSONObject getJSONObject(JSONObject json, JSON_KEY_ENUM key) {
		// Starts at null so a null container or a failed lookup yields null, which callers such as
		// TeaserJsonHelper test for.
		JSONObject jsonObject = null;
		if (json == null) {
			Log.w(ERROR_TAG_JSON + "#getJSONObject(JSONObject, JSON_KEY_ENUM)", "Passed JSONObject is null!");
		} else {
			try {
				jsonObject = json.getJSONObject(key.toString());
			} catch (JSONException e) {
				Log.w(ERROR_TAG_JSON + "#getJSONObject(JSONObject, JSON_KEY_ENUM)", e);
			}
		}
		return jsonObject;
	}

	JSONObject getJSONObject(JSONArray jsonArray, int index) {
		JSONObject jsonObject = null;
		if (jsonArray == null) {
			Log.w(ERROR_TAG_JSON + "#getJSONObject(JSONArray, int)", "Passed JSONArray is null!");
		} else {
			try {
				// An index past the end of the array ends in the catch below and returns null.
				jsonObject = jsonArray.getJSONObject(index);
			} catch (JSONException e) {
				Log.w(ERROR_TAG_JSON + "#getJSONObject(JSONArray, int)", e);
			}
		}
		return jsonObject;
	}

	JSONArray getJSONArray(JSONObject json, JSON_KEY_ENUM key) {
		JSONArray jsonArray = null;
		if (json == null) {
			Log.w(ERROR_TAG_JSON + "#getJSONArray()", "Passed JSONObject is null!");
		} else {
			try {
				jsonArray = json.getJSONArray(key.toString());
			} catch (JSONException e) {
				Log.w(ERROR_TAG_JSON + "#getJSONArray()", e);
			}
		}
		return jsonArray;
	}
}
