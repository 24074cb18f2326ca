/*
 * Timing event named "timing" that stores category, variable and optional label from its
 * arguments; the measured duration is added only by calling start and then stop.
 */
package de.zennoza.topnews.tracking.event;

import android.support.annotation.Nullable;

public class TimingEvent extends BaseAnalyticsEvent {

	private static final String TIMING_CATEGORY = "timingCategory";

	private static final String TIMING_VAR = "timingVar";

	private static final String TIMING_VALUE = "timingValue";

	private static final String TIMING_LABEL = "timingLabel";

	/**
	 * Stays 0 until start runs; stop measures the elapsed time against this value.
	 */
	private long startTimeInMillis = 0;

	/**
	 * @param category category name
	 * @param name event name
	 * @param label event label
	 */
	public TimingEvent(String category, String name, @Nullable String label) {
		super(category, name, label);
	}

	public TimingEvent(String category, String name) {
		// The label is stored under timingLabel as null.
		this(category, name, null);
	}

	@Override
	protected void addEventData() {
		dataMap.put(TIMING_CATEGORY, getExtraData(0));
		dataMap.put(TIMING_VAR, getExtraData(1));
		dataMap.put(TIMING_LABEL, getExtraData(2));
	}

	@Override
	public String getEventName() {
		return "timing";
	}

	public static final String CATEGORY_JSON_REQUEST = "JSON Request";

	public static final String LABEL_FOCUS_ARTICLE = "FOCUS Article";

	public void start() {
		startTimeInMillis = System.currentTimeMillis();
	}

	public void stop() {
		// For example, start at 1000 ms and stop at 1250 ms gives 250; a negative difference, such
		// as after the clock was set back, leaves timingValue unset.
		long val = System.currentTimeMillis() - startTimeInMillis;
		if (val >= 0) {
			dataMap.put(TIMING_VALUE, val);
		}
	}
}
