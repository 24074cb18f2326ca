/*
 * Second intro screen, opened from StartScreen1Activity with a slide-in from the right. It shows
 * its layout only while the "show start screen" preference is true, and otherwise forwards to
 * MainActivity. The checkbox handler stores the inverse of its checked state in that preference,
 * so a checked box skips both intro screens on later launches. OK forwards to MainActivity,
 * copying the launching intent's categories and finishing this screen.
 */
package de.zennoza.topnews.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import de.zennoza.topnews.R;

import java.util.Set;

public class StartScreen2Activity extends BaseMiscSherlockActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slide in from the right
		this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);


		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean showOnStart = prefs.getBoolean(this.getString(R.string.pref_key_show_start_screen), true);
		if(showOnStart){
			this.setContentView(R.layout.start_screen2_activity);
		} else {
			this.startMainActivity();
		}

	}

	public void onClickOK(View v){
		this.startMainActivity();
	}

	public void onClickHideOnStart(View v){

		// Checked means hide, so the stored flag is the negation; checking the box stores false.
		final boolean showOnStart = !((CheckBox)v).isChecked();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean(this.getString(R.string.pref_key_show_start_screen), showOnStart).apply();
	}


	private void startMainActivity(){

		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(i.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		i.addFlags(i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		Set<String> cats = getIntent().getCategories();
		if (cats != null) {
			for (String category : cats) {
				i.addCategory(category);
			}
		}

		this.startActivity(i);
		this.finish();
	}


}
