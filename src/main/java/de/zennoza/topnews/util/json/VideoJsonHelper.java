/*
 * Reads video fields from a teaser JSON object, adding the mp4 url and a tracking element to
 * everything TeaserJsonHelper already reads.
 */
package de.zennoza.topnews.util.json;

import android.support.annotation.NonNull;

import de.zennoza.topnews.tracking.Trackable;
import de.zennoza.topnews.tracking.TrackingElement;
import de.zennoza.topnews.tracking.TrackingElementJsonHelper;

import org.json.JSONObject;

public class VideoJsonHelper extends TeaserJsonHelper implements Trackable {

	private final String DEBUG_TAG = getClass().getSimpleName();
	private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;

	private enum KEY implements JSON_KEY_ENUM {
		FLV_URL("flvUrl"),
		MP4_URL("mp4Url"),
		DURATION("duration"),
		FSK("fsk"),
		TRACKING("tracking");

		private final String value;

		KEY(String v) {
			value = v;
		}

		@Override
		public String toString() {
			return value;
		}
	}


	public VideoJsonHelper(JSONObject json) {
		super(json);
	}

	public String getMp4Url() {
		return super.getString(json, KEY.MP4_URL, null);
	}

	@NonNull
	@Override
	public TrackingElement getTrackingElement() {
		// Builds a new element on each call from the tracking object, which is null if that key is
		// missing or not an object.
		return new TrackingElementJsonHelper(super.getJSONObject(json, KEY.TRACKING));
	}
}
