/*
 * Pages through a gallery by creating one GalleryPageFragment per image from three parallel arrays
 * of texts, credits and URLs read from a GalleryJsonHelper, with URLs chosen for the screen
 * density. The page count is the URL array's length, so the text and credit arrays must be at
 * least that long or getItem throws. When the pager destroys a page, the fragment is first removed
 * by the superclass and is then notified through onDestroyByViewPager.
 */
package de.zennoza.topnews.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.zennoza.topnews.fragment.GalleryPageFragment;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.json.GalleryJsonHelper;

public class GalleryAdapter extends FragmentPagerAdapter {
	
	private final String DEBUG_TAG = this.getClass().getSimpleName();
	
	private final String[] imageTexts;
	private final String[] imageCredits;
	private final String[] imageUrls;
	
	public GalleryAdapter(Context context, GalleryJsonHelper jsonHelper) {
		// The context must be a SherlockFragmentActivity, or this cast throws a
		// ClassCastException.
		super(((SherlockFragmentActivity) context).getSupportFragmentManager());
		this.imageTexts = jsonHelper.getImagesTexts();
		this.imageCredits = jsonHelper.getImagesCredits();
		this.imageUrls = jsonHelper.getImagesUrls(Utils.getScreenDensity(context));
	}
	
	@Override
	public Fragment getItem(final int index) {
		final String imageText = this.imageTexts[index];
		final String imageCredit = this.imageCredits[index];
		final String imageUrl = this.imageUrls[index];
		return GalleryPageFragment.newInstance(index, imageText, imageCredit, imageUrl);
	}
	
	@Override
	public int getCount() {
		return this.imageUrls.length;
	}
	
	@Override
	public void destroyItem(final View container, final int position, final Object object) {
		super.destroyItem(container, position, object);
		if (object instanceof GalleryPageFragment) {
			((GalleryPageFragment) object).onDestroyByViewPager();
		}
	}
	
	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		super.destroyItem(container, position, object);
		if (object instanceof GalleryPageFragment) {
			((GalleryPageFragment) object).onDestroyByViewPager();
		}
	}
}
