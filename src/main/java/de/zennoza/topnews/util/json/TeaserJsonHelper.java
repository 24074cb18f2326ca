/*
 * Wraps one teaser JSON object and reads its fields with the JsonHelper getters, returning null or
 * -1 when something is missing. When the teaser holds an image object, init wraps it in an
 * ImageJsonHelper and sets hasImage, so callers check hasImage before using getImageJsonHelper.
 * The fields are package-private, which lets VideoJsonHelper read the same json.
 */
package de.zennoza.topnews.util.json;

import android.support.annotation.Nullable;

import org.json.JSONObject;

public class TeaserJsonHelper extends JsonHelper {

	private enum KEY implements JSON_KEY_ENUM {
		TYPE("type"),
		ID("id"),
		TIMESTAMP("timestamp"),
		URL("url"),
		RESSORT("ressort"),
		HEADLINE("headline"),
		OVERHEAD("overhead"),
		TEXT("text"),
		CREDIT("credit"),
		IMAGE("image");

		private final String value;

		KEY(String v) {
			value = v;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	@Nullable
	JSONObject json = null;
	/**
	 * True only when the image key holds a JSON object; imageJsonHelper is null otherwise.
	 */
	boolean hasImage = false;
	ImageJsonHelper imageJsonHelper;

	public TeaserJsonHelper(JSONObject json) {
		init(json);
	}

	private void init(JSONObject json) {
		this.json = json;
		hasImage = false;
		imageJsonHelper = null;
		// The image lookup runs twice, once as a test and once for the value; both read the same
		// object.
		if(super.getJSONObject(this.json, KEY.IMAGE) != null) {
			imageJsonHelper = new ImageJsonHelper(super.getJSONObject(this.json, KEY.IMAGE));
			hasImage = true;
		}
	}

	/**
	 * init clears hasImage and imageJsonHelper first, so JSON without an image keeps none of the
	 * previous one.
	 */
	public void setJson(@Nullable JSONObject json) {
		init(json);
	}

	@Override
	public String toString() {
		return json != null ? json.toString() : "";
	}

	public String getType() {
		return super.getString(json, KEY.TYPE, null);
	}

	/**
	 * -1 stands for a missing id, and getTimestamp likewise returns -1L.
	 */
	public int getId() {
		return super.getInt(json, KEY.ID, -1);
	}

	public long getTimestamp() {
		return super.getLong(json, KEY.TIMESTAMP, -1L);
	}

	public String getUrl() {
		return super.getString(json, KEY.URL, null);
	}

	public String getHeadline() {
		return super.getString(json, KEY.HEADLINE, null);
	}

	public String getOverhead() {
		return super.getString(json, KEY.OVERHEAD, null);
	}

	public String getText() {
		return super.getString(json, KEY.TEXT, null);
	}

	public String getCredit() {
		return super.getString(json, KEY.CREDIT, null);
	}

	public boolean hasImage() {
		return hasImage;
	}

	public ImageJsonHelper getImageJsonHelper() {
		return imageJsonHelper;
	}

	@Nullable
	public String getRessortName() {
		return getString(json, KEY.RESSORT, null);
	}
}
