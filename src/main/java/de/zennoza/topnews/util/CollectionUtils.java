package de.zennoza.topnews.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between maps and bundles.
 */
public class CollectionUtils {

	/**
	 * Puts each value as its string form; null values stay null.
	 */
	public static Bundle toBundleWithObjectToString(Map<String, Object> map) {
		final Bundle bundle = new Bundle();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
		}
		return bundle;
	}

	/**
	 * Reads back each string of the bundle as the map's value.
	 */
	public static Map<String, Object> fromBundleWithStringToObject(Bundle bundle) {
		final Map<String, Object> map = new HashMap<>();
		for (String key : bundle.keySet()) {
			map.put(key, bundle.getString(key));
		}
		return map;
	}

	private CollectionUtils() {
	}
}
