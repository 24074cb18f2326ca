/*
 * Base screen for one tracking opt-out topic. Subclasses supply the HTML statement, the button
 * label, the current opt-out state and the action that switches tracking. onCreate sets up the
 * action bar, renders the statement from HTML and sets the toggle to the inverse of isOptOut, so a
 * checked toggle means tracking is on. Each click passes the toggle's new state to setTracking and
 * shows a short toast naming the topic followed by "aktiviert" or "deaktiviert". Home/Up ends the
 * screen with RESULT_CANCELED.
 */
package de.zennoza.topnews.activity.opt_out;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;

import de.zennoza.topnews.R;
import de.zennoza.topnews.activity.BaseMiscSherlockActivity;

public abstract class BaseOptOutActivity extends BaseMiscSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initActionBar();

		this.setContentView(R.layout.activity_info_opt_out);
		final String html = this.getString(this.getOptOutStringId());
		final TextView statementTextView = (TextView) this.findViewById(R.id.opt_out_statement_text);
		statementTextView.setText(Html.fromHtml(html));

		final TextView buttonTextView = (TextView) this.findViewById(R.id.opt_out_button_text);
		buttonTextView.setText(this.getOptOutButtonTextStringId());

		final ToggleButton toggleButton = (ToggleButton) this.findViewById(R.id.opt_out_toggle_button);
		// The toggle shows whether tracking is enabled, the inverse of opt-out; for example,
		// isOptOut returning true leaves the toggle unchecked.
		toggleButton.setChecked(!this.isOptOut());
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its checked state before calling the click listener, so
				// isChecked is already the state the user just chose.
				if(toggleButton.isChecked()){
					BaseOptOutActivity.this.setTracking(true);
					Toast.makeText(BaseOptOutActivity.this, BaseOptOutActivity.this.getString(BaseOptOutActivity.this.getOptOutButtonTextStringId()) +" aktiviert.", 
							Toast.LENGTH_SHORT).show();
				} else {
					BaseOptOutActivity.this.setTracking(false);
					Toast.makeText(BaseOptOutActivity.this, BaseOptOutActivity.this.getString(BaseOptOutActivity.this.getOptOutButtonTextStringId()) +" deaktiviert.", 
							Toast.LENGTH_SHORT).show();
				}
			}});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_CANCELED lets a caller that started this screen for a result see that it was
			// left via Up.
			this.setResult(RESULT_CANCELED);
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initActionBar() {
		// This is a default title; each subclass replaces it after super.onCreate returns.
		this.getSupportActionBar().setTitle(R.string.title_activity_szm);
		this.getSupportActionBar().setDisplayShowTitleEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		this.getSupportActionBar().setDisplayUseLogoEnabled(true); 
	}

	/**
	 * @return true if data will not be tracked for this dialog
	 */
	protected abstract boolean isOptOut();
	/**
	 * @return the string resource id containing the opt out statement as HTML
	 */
	protected abstract int getOptOutStringId();
	/**
	 * @return the button text string resource 
	 */
	protected abstract int getOptOutButtonTextStringId();
	/**
	 * Enable or disable tracking for this topic.
	 * @param enabled
	 */
	protected abstract void setTracking(boolean enabled);

}
