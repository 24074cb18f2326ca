package de.zennoza.topnews.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import de.zennoza.topnews.fragment.PageFragment;

import java.util.ArrayList;

/**
 * Pager whose pages are all PageFragment instances; the added classes serve only to look up
 * positions.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private final String DEBUG_TAG = this.getClass().getSimpleName();

	private final Context mContext;

	/**
	 * Parallel lists: index i holds the class name and tab title of page i.
	 */
	private final ArrayList<String> mFragments = new ArrayList<String>();
	private final ArrayList<String> mFragmentNames = new ArrayList<String>();

	public ViewPagerAdapter(final FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
	}

	/**
	 * Adds a Fragment to the list of TabsShown
	 * @param clss
	 *            Class that you wanna add
	 * @param id 
	 * 			  TabName
	 */
	public void addFragment(final Class<?> clss, final int id) {
		mFragments.add(clss.getName());
		mFragmentNames.add(mContext.getResources().getString(id));
		// Notifies the pager so the new tab appears immediately.
		ViewPagerAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Adds a Fragment to the list of TabsShown
	 * @param clss
	 *            Class that you wanna add
	 * @param strId 
	 * 			  TabName
	 */
	public void addFragment(final Class<?> clss, final String strId) {
		mFragments.add(clss.getName());
		mFragmentNames.add(strId);
		ViewPagerAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Returns the index of the Fragment in the list of TabsShown
	 * @param clss
	 *            ClassName from which you wanna know the position
	 */
	public int getPosition(final Class<?> clss) {
		// Returns -1 if the class was never added, and the first position if it was added twice.
		return mFragments.indexOf(clss.getName());
	}


	@Override
	public CharSequence getPageTitle(final int position) {
		return mFragmentNames.get(position);
	}

	@Override
	public Fragment getItem(final int position) {
		// The class stored for this position is not used; the page is chosen by index alone.
		return PageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return this.mFragments.size();
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the adapter saves no state of its own.
		return null;
	}
}
