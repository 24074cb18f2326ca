/*
 * Shows the about page and fills in the app's full version.
 */
package de.zennoza.topnews.activity;

import android.os.Bundle;
import android.widget.TextView;

import de.zennoza.topnews.R;
import de.zennoza.topnews.util.Utils;

/**
 * About the app, with its full version.
 */
public class InfoAboutActivity extends BaseMiscSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The version text is set after setContentView, because the TextView exists only once the
		// layout is inflated.
		setContentView(R.layout.activity_info_about);
		((TextView) findViewById(R.id.info_about_version)).setText(getString(R.string.info_about_version, Utils.getFullVersion()));
	}
}
