/*
 * Shows the preference screen from the XML resource and keeps the timespan list preference's
 * summary showing the label of its stored value. onCreate builds a reverse map from each stored
 * timespan value to its display entry and finds the list preference. onResume sets the summary
 * from the stored value and registers this activity as a change listener, which onPause removes
 * again, so summary updates happen only while the screen is in front. onSharedPreferenceChanged
 * repeats the summary update for the timespan key, and the Up/home button closes the screen.
 */
package de.zennoza.topnews.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

import com.actionbarsherlock.view.MenuItem;

import de.zennoza.topnews.R;

import java.util.HashMap;
import java.util.Map;

public class PreferencesActivity extends BaseSherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Maps each stored timespan value to its display label; filled once in onCreate and read by
	 * onResume and onSharedPreferenceChanged.
	 */
	private final Map<String, String> timespanReverseMap = new HashMap<String, String>();
	private ListPreference timespanListPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		getSupportActionBar().setDisplayUseLogoEnabled(true); 

		addPreferencesFromResource(R.xml.preferences);

		final String[] entries = getResources().getStringArray(R.array.pref_entries_timespan);
		final String[] values = getResources().getStringArray(R.array.pref_entryValues_timespan);
		// The two arrays are paired by index, so value i is shown as entry i; if their lengths
		// differ, creation fails with an IllegalArgumentException.
		if (entries.length == values.length) {
			for (int i = 0; i < entries.length; i++) {
				this.timespanReverseMap.put(values[i], entries[i]);
			}
		} else {
			throw new IllegalArgumentException("The number of keys doesn't match the number of values.");
		}

		// This lookup only works after addPreferencesFromResource, because the preference exists
		// only once the XML is inflated.
		this.timespanListPref = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_key_timespan));
	}

	@Override
	protected void onResume() {
		super.onResume();

		final SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		final String timespanValue = prefs.getString(getString(R.string.pref_key_timespan), getString(R.string.pref_summary_timespan));

		// Set summary according to current timespan
		final String timespanEntry = this.timespanReverseMap.get(timespanValue);
		// A stored value that is not a key in the map gives a null summary here.
		this.timespanListPref.setSummary(timespanEntry);

		// Register listener
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister listener
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to any other key are ignored.
		if (key.equals(getString(R.string.pref_key_timespan))) {
			final String timespanValue = sharedPreferences.getString(key, getString(R.string.pref_summary_timespan));

			// Set summary according to current timespan
			final String timespanEntry = this.timespanReverseMap.get(timespanValue);
			this.timespanListPref.setSummary(timespanEntry);
		}

	}

}
