package de.zennoza.topnews.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.zennoza.topnews.util.debug.GeekTools;

/**
 * Base of the screens with fragments; they track their page views themselves.
 */
public abstract class BaseSherlockFragmentActivity extends SherlockFragmentActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		GeekTools.attachDebugView(this);
	}
}
