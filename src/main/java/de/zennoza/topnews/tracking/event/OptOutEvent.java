package de.zennoza.topnews.tracking.event;

public class OptOutEvent extends BaseDefaultAnalyticsEvent {

	// tracking system
	public static final String GOOGLE_ANALYTICS = "Google Analytics";
	public static final String SZM = "SZM";

	/**
	 * @param dont
	 *            true to stop the tracking
	 * @param system
	 *            one of {@link #GOOGLE_ANALYTICS}, {@link #SZM}
	 */
	public OptOutEvent(boolean dont, String system) {
		super(dont, system);
	}

	@Override
	protected Object getCategory() {
		return "Tracking Opt Out";
	}

	@Override
	protected Object getAction() {
		String result = "error";
		// The constructor always boxes a boolean here; "error" covers any other value at index 0.
		Object val = getExtraData(0);
		if (val instanceof Boolean) {
			result = (boolean) val ? "optout" : "optin";
		}
		return result;
	}

	@Override
	protected Object getLabel() {
		return getExtraData(1);
	}
}
