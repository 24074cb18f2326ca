/*
 * A gallery teaser that, on top of TeaserJsonHelper, turns each entry of the images array into an
 * ImageJsonHelper and exposes their texts, credits and URLs as arrays. init runs after the parent
 * constructor and again from setJson. When at least one image exists, it makes the first one the
 * teaser image through the inherited imageJsonHelper and hasImage fields. The tracking element is
 * built from the inherited json on each call.
 */
package de.zennoza.topnews.util.json;

import android.support.annotation.NonNull;

import de.zennoza.topnews.tracking.Trackable;
import de.zennoza.topnews.tracking.TrackingElement;
import de.zennoza.topnews.tracking.TrackingElementJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryJsonHelper extends TeaserJsonHelper implements Trackable {
	private enum KEY implements JsonHelper.JSON_KEY_ENUM {
		IMAGES("images"), TRACKING("tracking"),
		;

		private final String value;

		private KEY(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	private final String DEBUG_TAG = this.getClass().getSimpleName();
	private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;

	private ImageJsonHelper[] imageJsonHelpers = null;
	
	public GalleryJsonHelper(JSONObject json) {
		super(json);
		
		init(json);
	}

	private void init(JSONObject json) {
		JSONArray jsonArray = super.getJSONArray(json, KEY.IMAGES);
		// Reset first so a JSON without an images array leaves the array null. The inherited image
		// fields are touched only when at least one image exists.
		this.imageJsonHelpers = null;
		
		if (jsonArray != null) {
			this.imageJsonHelpers = new ImageJsonHelper[jsonArray.length()];
			
			for (int i = 0; i < jsonArray.length(); i++) {
				this.imageJsonHelpers[i] = new ImageJsonHelper(super.getJSONObject(jsonArray, i));
			}
			
			if (this.imageJsonHelpers.length > 0) {
				super.imageJsonHelper = this.imageJsonHelpers[0];
				super.hasImage = true;
			}
		}
	}
	
	@Override
	public void setJson(JSONObject json) {
		super.setJson(json);
		init(json);
	}
	
	@Override
	public ImageJsonHelper getImageJsonHelper() {
		// Never returns null: with no images it returns a helper built from null.
		return (this.imageJsonHelpers != null) && (this.imageJsonHelpers.length > 0) ? this.imageJsonHelpers[0] : new ImageJsonHelper(null);
	}

	@Override
	@NonNull
	public TrackingElement getTrackingElement() {
		// Builds a new tracking element on every call, so changes made to a returned one are not
		// kept.
		return new TrackingElementJsonHelper(super.getJSONObject(this.json, KEY.TRACKING));
	}

	public ImageJsonHelper[] getImageJsonHelpers() {
		return this.imageJsonHelpers;
	}

	/**
	 * Like the credit and URL getters below, returns null when there are no images and otherwise
	 * one entry per image in array order, so indexes line up across the three arrays.
	 */
	public String[] getImagesTexts() {
		String[] result = null;

		if (this.imageJsonHelpers != null) {
			result = new String[this.imageJsonHelpers.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = this.imageJsonHelpers[i].getSubtext();
			}
		}

		return result;
	}

	public String[] getImagesCredits() {
		String[] result = null;

		if (this.imageJsonHelpers != null) {
			result = new String[this.imageJsonHelpers.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = this.imageJsonHelpers[i].getCredit();
			}
		}

		return result;
	}

	public String[] getImagesUrls(int density) {
		String[] result = null;

		if (this.imageJsonHelpers != null) {
			result = new String[this.imageJsonHelpers.length];

			for (int i = 0; i < result.length; i++) {
				// Always asks for the variant with _16x9 false.
				result[i] = this.imageJsonHelpers[i].getUrl(false, density);
			}
		}

		return result;
	}
}
