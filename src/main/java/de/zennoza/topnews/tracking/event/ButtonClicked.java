/*
 * Button click event with fixed category and action; the label is the button name, given directly
 * or read from a string resource.
 */
package de.zennoza.topnews.tracking.event;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public class ButtonClicked extends BaseDefaultAnalyticsEvent {

	public ButtonClicked(String buttonName) {
		super(buttonName);
	}

	public ButtonClicked(@NonNull Context context, @StringRes int buttonNameResource) {
		super(context.getString(buttonNameResource));
	}

	@Override
	protected Object getCategory() {
		return "App Button";
	}

	@Override
	protected Object getAction() {
		return "clicked";
	}

	@Override
	protected Object getLabel() {
		// The single constructor argument; null when the name passed was null.
		return getExtraData(0);
	}

}
