/*
 * Reads the gallery JSON from the intent extra once and hands it to a GalleryAdapter for the
 * ViewPager. Each page fragment registers itself through setFragment, and toggleUi then walks
 * these registered fragments so the action bar and every overlay change together. uiVisible is the
 * state they share, read through isUiVisible.
 */
package de.zennoza.topnews.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;

import com.actionbarsherlock.view.MenuItem;

import de.zennoza.topnews.R;
import de.zennoza.topnews.adapter.GalleryAdapter;
import de.zennoza.topnews.fragment.GalleryPageFragment;
import de.zennoza.topnews.tracking.Categories;
import de.zennoza.topnews.tracking.PageViewTrackingData;
import de.zennoza.topnews.util.json.GalleryJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the images of a gallery, given as JSON in the intent. A tap toggles the action bar
 * and the text overlay of every page.
 */
public class GalleryActivity extends BaseSherlockFragmentActivity {

	/**
	 * Keyed by page position, so a page that registers again replaces its earlier fragment instead
	 * of adding a second one.
	 */
	private final SparseArray<GalleryPageFragment> fragments = new SparseArray<GalleryPageFragment>();
	/**
	 * Starts true because the action bar is shown when the screen opens.
	 */
	private boolean uiVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_gallery);

		final GalleryJsonHelper gallery;
		try {
			gallery = new GalleryJsonHelper(new JSONObject(getIntent().getStringExtra("intentExtraGalleryJson")));
		} catch (JSONException e) {
			// Unreadable JSON ends the screen, and the return skips the adapter and the tracking.
			Log.e("GalleryActivity#onCreate", "Gallery JSON unreadable", e);
			finish();
			return;
		}
		((ViewPager) findViewById(R.id.galleryPager)).setAdapter(new GalleryAdapter(this, gallery));

		// The bundle is null only on the first creation, so a recreated activity, for example
		// after a rotation, does not count the gallery view again.
		if (savedInstanceState == null) {
			PageViewTrackingData.createDataFromTrackable(true, getClass(), Categories.GALLERY, gallery).setIVWData();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setFragment(GalleryPageFragment fragment) {
		fragments.put(fragment.getPosition(), fragment);
	}

	public boolean isUiVisible() {
		return uiVisible;
	}

	/**
	 * Only fragments registered through setFragment follow the toggle.
	 */
	public void toggleUi() {
		uiVisible = !uiVisible;
		if (uiVisible) {
			getSupportActionBar().show();
		} else {
			getSupportActionBar().hide();
		}
		for (int i = 0; i < fragments.size(); i++) {
			fragments.valueAt(i).showSubText(uiVisible, true);
		}
	}
}
