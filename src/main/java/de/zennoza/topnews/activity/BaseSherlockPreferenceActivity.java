/*
 * Settings screen base that attaches the debug view after creation and records a page view in the
 * product info category each time the screen resumes.
 */
package de.zennoza.topnews.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import de.zennoza.topnews.tracking.Categories;
import de.zennoza.topnews.tracking.PageViewTrackingData;
import de.zennoza.topnews.util.debug.GeekTools;

/**
 * Base of the settings screen: tracks its page view when it shows.
 */
public abstract class BaseSherlockPreferenceActivity extends SherlockPreferenceActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after super.onPostCreate, so the activity's own setup is done before the debug view
		// is attached.
		GeekTools.attachDebugView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the settings from another screen counts as a new
		// page view.
		PageViewTrackingData.createMiscData(true, getClass(), Categories.PRODUCT_INFO, true)
				.setIVWDataForProductInfo();
	}
}
