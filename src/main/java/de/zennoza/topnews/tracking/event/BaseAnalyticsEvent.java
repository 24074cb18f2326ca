/*
 * Base for tracking events: each event fills a key/value map once, during construction, and wraps
 * it in an AnalyticsData when asked. Subclasses supply the event name and the map entries, usually
 * derived from the constructor arguments.
 */
package de.zennoza.topnews.tracking.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zennoza.topnews.tracking.AnalyticsData;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAnalyticsEvent {

	final Map<String, Object> dataMap;

	private AnalyticsData analyticsData;

	private final Object[] extraData;

	private static final String EVENT_NON_INTERACTION = "eventNonInteraction";

	BaseAnalyticsEvent(Object... extraData) {
		this.extraData = extraData;
		// The non-interaction flag is set before addEventData, so a subclass may overwrite it by
		// putting the same key.
		dataMap = new HashMap<String, Object>();
		dataMap.put(EVENT_NON_INTERACTION, 1);
		// addEventData runs inside this constructor, before any subclass field initializer, so
		// overrides may only rely on extraData and dataMap.
		addEventData();
	}

	@Nullable
	final Object getExtraData(int index) {
		// Returns null when no extra data was passed or the index lies past the end, so missing
		// trailing arguments read as null.
		return extraData != null && index < extraData.length ? extraData[index] : null;
	}

	protected abstract void addEventData();

	public abstract String getEventName();

	@NonNull
	public final AnalyticsData getAnalyticsData() {
		// Built on the first call and reused by every later call.
		if (analyticsData == null) {
			analyticsData = new AnalyticsData();
			analyticsData.putData(dataMap);
		}
		return analyticsData;
	}
}
