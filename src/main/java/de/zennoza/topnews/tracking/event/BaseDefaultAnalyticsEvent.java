/*
 * Event shape with category, action and label entries under the fixed name "event"; subclasses
 * derive the three values, mostly from their constructor arguments.
 */
package de.zennoza.topnews.tracking.event;

public abstract class BaseDefaultAnalyticsEvent extends BaseAnalyticsEvent {

	private static final String EVENT_CATEGORY = "eventCategory";

	private static final String EVENT_ACTION = "eventAction";

	private static final String EVENT_LABEL = "eventLabel";

	BaseDefaultAnalyticsEvent(Object... extraData) {
		super(extraData);

	}

	protected abstract Object getCategory();

	protected abstract Object getAction();

	protected abstract Object getLabel();

	@Override
	protected void addEventData() {
		// Runs from the base constructor, so these getters are called before the subclass has
		// finished initializing.
		dataMap.put(EVENT_CATEGORY, getCategory());
		dataMap.put(EVENT_ACTION, getAction());
		dataMap.put(EVENT_LABEL, getLabel());
	}

	@Override
	public String getEventName() {
		return "event";
	}
}
