/*
 * Wraps one image JSON object and reads its fields through the JsonHelper getters, which return
 * null or -1 instead of throwing when the object or a key is missing. getUrl(boolean, int) maps a
 * screen density and an aspect choice to one of several url keys. A TrackingElement is built once
 * at construction and kept in step with the ressort and page names only through their setters.
 */
package de.zennoza.topnews.util.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import de.zennoza.topnews.tracking.Trackable;
import de.zennoza.topnews.tracking.TrackingElement;
import de.zennoza.topnews.tracking.TrackingElementJsonHelper;

import org.json.JSONObject;

public class ImageJsonHelper extends JsonHelper implements Trackable {

	private final String DEBUG_TAG = getClass().getSimpleName();
	private final String ERROR_TAG_JSON = "JSON Exception: " + DEBUG_TAG;

	/**
	 * Density value that getUrl(boolean, int) checks before any switch, so it selects the plain
	 * url key whatever the 16:9 flag is.
	 */
	private static final int ORIGINAL = 0;

	/**
	 * Each constant's toString returns the exact JSON key, which is the string JsonHelper hands to
	 * JSONObject.
	 */
	private enum KEY implements JSON_KEY_ENUM {
		TYPE("type"),
		URL("url"),
		WIDTH("width"),
		HEIGHT("height"),
		URL_16x9_XHDPI("url_16x9_xhdpi"),
		URL_16x9_HDPI("url_16x9_hdpi"),
		URL_16x9_MDPI("url_16x9_mdpi"),
		URL_XHDPI("url_xhdpi"),
		URL_HDPI("url_hdpi"),
		URL_MDPI("url_mdpi"),
		CREDIT("credit"),
		SUBTEXT("subtext"),
		FSK("fsk");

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
	private JSONObject json = null;
	private TrackingElement trackingElement;
	private String ressortName;
	private String pageName;

	public ImageJsonHelper(JSONObject json) {
		init(json);
	}

	private void init(JSONObject json) {
		this.json = json;
		// Runs at construction, when ressortName and pageName are still null, so the element
		// starts with a null ressort and page until setRessortName or setPageName is called.
		trackingElement = createTrackingElement();
	}

	private TrackingElement createTrackingElement() {
		TrackingElement trackingElement = new TrackingElementJsonHelper();
		trackingElement.setRessort(ressortName);
		trackingElement.setPageName(pageName);
		return trackingElement;
	}

	@NonNull
	@Override
	public TrackingElement getTrackingElement() {
		return trackingElement;
	}


	@Override
	public String toString() {
		// An absent object prints as an empty string rather than as "null".
		return json != null ? json.toString() : "";

	}

	/**
	 * Replaces only the JSON; the tracking element and the stored names stay as they were.
	 */
	public void setJson(@Nullable JSONObject json) {
		this.json = json;
	}

	public String getType() {
		return super.getString(json, KEY.TYPE, null);
	}

	public String getUrl() {
		return super.getString(json, KEY.URL, null);
	}

    /**
     * Returns the image url for the given density; {@link #ORIGINAL} returns the original image url.
     */
    public String getUrl(boolean _16x9, int dpi) {

    	String url;

        if (dpi == ORIGINAL)
            url = super.getString(json, KEY.URL, null);
        else {

            // The 16:9 and plain branches pick from parallel key sets with the same density
            // mapping.
            if(_16x9) {

                switch (dpi) {

                    case DisplayMetrics.DENSITY_XHIGH:
                        url = super.getString(json, KEY.URL_16x9_XHDPI, null);
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        url = super.getString(json, KEY.URL_16x9_HDPI, null);
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                    // Low density has no key of its own and shares the mdpi url; for example
                    // getUrl(true, DisplayMetrics.DENSITY_LOW) reads url_16x9_mdpi.
                    case DisplayMetrics.DENSITY_LOW:
                        url = super.getString(json, KEY.URL_16x9_MDPI, null);
                        break;
                    // Any other nonzero density, higher ones such as DENSITY_XXHIGH included,
                    // falls back to the xhdpi key.
                    default:
                        url = super.getString(json, KEY.URL_16x9_XHDPI, null);
                        break;
                }

            } else {

                switch (dpi) {

                    case DisplayMetrics.DENSITY_XHIGH:
                        url =  super.getString(json, KEY.URL_XHDPI, null);
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        url =  super.getString(json, KEY.URL_HDPI, null);
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                    case DisplayMetrics.DENSITY_LOW:
                        url =  super.getString(json, KEY.URL_MDPI, null);
                        break;
                    default:
                        url = super.getString(json, KEY.URL_XHDPI, null);
                        break;
                }

            }
        }

        return url;
    }

	/**
	 * -1 marks a missing or non-numeric width, or no JSON at all; getHeight uses the same default.
	 */
	public int getWidth() {
		return super.getInt(json, KEY.WIDTH, -1);
	}

	public int getHeight() {
		return super.getInt(json, KEY.HEIGHT, -1);
	}

	public String getCredit() {
		return super.getString(json, KEY.CREDIT, null);
	}

	public String getSubtext() {
		return super.getString(json, KEY.SUBTEXT, null);
	}

	public String getRessortName() {
		return ressortName;
	}

	/**
	 * Updates the live tracking element as well as the stored name, since the element was created
	 * before any name was known.
	 */
	public void setRessortName(String ressortName) {
		trackingElement.setRessort(ressortName);
		this.ressortName = ressortName;
	}

	public void setPageName(String pageName) {
		trackingElement.setPageName(pageName);
		this.pageName = pageName;
	}
}
