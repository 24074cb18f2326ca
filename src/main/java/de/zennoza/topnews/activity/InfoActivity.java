/*
 * Info menu screen whose buttons all route through open, which records the tapped label as a
 * ButtonClicked event and then starts the chosen screen.
 */
package de.zennoza.topnews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.zennoza.topnews.R;
import de.zennoza.topnews.activity.opt_out.OptOutGoogleAnalyticsActivity;
import de.zennoza.topnews.activity.opt_out.OptOutSzmActivity;
import de.zennoza.topnews.tracking.AnalyticsTracker;
import de.zennoza.topnews.tracking.event.ButtonClicked;

/**
 * The info screen: leads to about, legal notice and the two opt-out screens.
 */
public class InfoActivity extends BaseMiscSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_info);
	}

	/**
	 * Public with a single View parameter, the signature that android:onClick handlers need; the
	 * same holds for the three handlers below.
	 */
	public void onClickAbout(View v) {
		open(R.string.info_about, InfoAboutActivity.class);
	}

	public void onClickLegalInfo(View v) {
		open(R.string.info_legal, InfoLegalInfoActivity.class);
	}

	public void onClickSzm(View v) {
		open(R.string.info_szm, OptOutSzmActivity.class);
	}

	public void onClickGoogleAnalytics(View v) {
		open(R.string.info_google_analytics, OptOutGoogleAnalyticsActivity.class);
	}

	/**
	 * Tracks the tapped entry by its label and opens its screen.
	 */
	private void open(int buttonNameResource, Class<?> screen) {
		// The event is tracked before the new screen starts, so each tap is recorded even if that
		// screen fails to open.
		AnalyticsTracker.trackEvent(new ButtonClicked(this, buttonNameResource));
		startActivity(new Intent(this, screen));
	}
}
