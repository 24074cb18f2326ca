/*
 * Opt-out screen for SZM tracking, whose state is kept in the default shared preferences under
 * PREF_KEY_SZM_ENABLED.
 */
package de.zennoza.topnews.activity.opt_out;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.zennoza.topnews.R;
import de.zennoza.topnews.tracking.AnalyticsTracker;
import de.zennoza.topnews.tracking.IVWTracker;
import de.zennoza.topnews.tracking.event.OptOutEvent;

public class OptOutSzmActivity extends BaseOptOutActivity {

	public static final String PREF_KEY_SZM_ENABLED = "PREF_KEY_SZM_ENABLED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getSupportActionBar().setTitle(R.string.title_activity_szm);
	}

	@Override
	protected boolean isOptOut() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key counts as enabled, so tracking stays on until the user switches it off.
		return !prefs.getBoolean(OptOutSzmActivity.PREF_KEY_SZM_ENABLED, true);
	}

	@Override
	protected int getOptOutStringId() {
		return R.string.szm_text;
	}

	@Override
	protected int getOptOutButtonTextStringId() {
		return R.string.szm_button_text;
	}

	@Override
	protected void setTracking(boolean enabled) {
		// The new state goes to IVWTracker, and the change is also reported to AnalyticsTracker as
		// an OptOutEvent carrying the opt-out flag, the negation of enabled.
		IVWTracker.setTrackingEnabled(this, enabled);
		AnalyticsTracker.trackEvent(new OptOutEvent(!enabled, OptOutEvent.SZM));
	}

}
