/*
 * Shows the legal notice from a fixed layout, with Up closing it.
 */
package de.zennoza.topnews.activity;

import android.os.Bundle;

import de.zennoza.topnews.R;

/**
 * The legal notice.
 */
public class InfoLegalInfoActivity extends BaseMiscSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here, and the base class handles tracking.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_info_legal);
	}
}
