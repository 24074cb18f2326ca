/*
 * Opt-out screen for Google Analytics: it reads and writes the opt-out flag through
 * AnalyticsTracker and supplies its own title, statement and button label.
 */
package de.zennoza.topnews.activity.opt_out;

import android.os.Bundle;

import de.zennoza.topnews.R;
import de.zennoza.topnews.tracking.AnalyticsTracker;

public class OptOutGoogleAnalyticsActivity extends BaseOptOutActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getSupportActionBar().setTitle(R.string.title_activity_google_analytics);
	}

	@Override
	protected boolean isOptOut() {
		return AnalyticsTracker.isOptOut();
	}

	@Override
	protected int getOptOutStringId() {
		return R.string.google_analytics_text;
	}

	@Override
	protected int getOptOutButtonTextStringId() {
		return R.string.google_analytics_button_text;
	}

	@Override
	protected void setTracking(boolean enabled) {
		// The base class passes whether tracking is on, while the tracker takes an opt-out flag,
		// hence the negation.
		AnalyticsTracker.trackAndSetOptOut(this, !enabled);
	}
}
