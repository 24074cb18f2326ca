package de.zennoza.topnews.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.zennoza.topnews.tracking.Categories;
import de.zennoza.topnews.tracking.PageViewTrackingData;
import de.zennoza.topnews.util.debug.GeekTools;

/**
 * Base of the intro, info and opt-out screens: each tracks its page view when it shows.
 */
public abstract class BaseMiscSherlockActivity extends SherlockActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		GeekTools.attachDebugView(this);
	}

	/**
	 * Up closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageViewTrackingData.createMiscData(true, getClass(), Categories.PRODUCT_INFO, true)
				.setIVWDataForProductInfo();
	}
}
