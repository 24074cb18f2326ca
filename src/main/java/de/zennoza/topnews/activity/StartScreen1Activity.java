/*
 * First of two intro screens: it shows its layout only while the "show start screen" preference is
 * true, which is the default, and otherwise forwards straight to MainActivity. The Next button
 * opens StartScreen2Activity. Both forwarding paths copy the categories of the launching intent
 * onto the new intent, so the next activity sees the same categories, and both finish this screen.
 */
package de.zennoza.topnews.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import de.zennoza.topnews.R;

import java.util.Set;

public class StartScreen1Activity extends BaseMiscSherlockActivity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the "show start screen" flag is false, directly go to MainActivity.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean showOnStart = prefs.getBoolean(this.getString(R.string.pref_key_show_start_screen), true);
		if(showOnStart){
			this.setContentView(R.layout.start_screen1_activity);
		} else {
			//StartScreen1Activity gets not resumed on returning to it.
			this.startMainActivity();
		}
	}

	public void onClickNext(View v){
		this.nextStartScreenActivity();
	}

	private void nextStartScreenActivity(){
		Intent intent = new Intent(this, StartScreen2Activity.class);
		intent.addFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		// getCategories returns null when the intent has no categories, hence the check.
		Set<String> cats = getIntent().getCategories();
		if (cats != null) {
			for (String category : cats) {
				intent.addCategory(category);
			}
		}

		this.startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the next screen does not
		// return here.
		this.finish();
	}

	private void startMainActivity() {

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		Set<String> cats = getIntent().getCategories();
		if (cats != null) {
			for (String category : cats) {
				intent.addCategory(category);
			}
		}

		this.startActivity(intent);
		this.finish();
	}

}
