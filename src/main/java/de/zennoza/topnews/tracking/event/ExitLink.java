/*
 * Event for leaving the app through an external link, with the host as action and the path as
 * label.
 */
package de.zennoza.topnews.tracking.event;

import android.net.Uri;

public class ExitLink extends BaseDefaultAnalyticsEvent {

	public ExitLink(String externalHost, String externalPath) {
		super(externalHost, externalPath);
	}

	public ExitLink(Uri uri) {
		this(uri.getHost(), uri.getPath());
	}

	@Override
	protected Object getCategory() {
		return "Exit Link";
	}

	@Override
	protected Object getAction() {
		return getExtraData(0);
	}

	@Override
	protected Object getLabel() {
		return getExtraData(1);
	}

}
