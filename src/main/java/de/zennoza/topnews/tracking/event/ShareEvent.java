/*
 * Share event with fixed category and action, labelled with the page name.
 */
package de.zennoza.topnews.tracking.event;

/**
 * <h3>Share content into social networks, EMail, SMS, ...</h3><br>
 *
 */
public class ShareEvent extends BaseDefaultAnalyticsEvent {

	public ShareEvent(String pageName) {
		super(pageName);
	}

	@Override
	protected Object getCategory() {
		return "Social";
	}

	@Override
	protected Object getAction() {
		return "share";
	}

	@Override
	protected Object getLabel() {
		return getExtraData(0);
	}

}
