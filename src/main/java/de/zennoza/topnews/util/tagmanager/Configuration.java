/*
 * Listens for Google Tag Manager container loads and tells registered listeners when the loaded
 * container version differs from the one saved last time. onContainerAvailable reads the previous
 * version from the default shared preferences and stores the new one. It then runs
 * updateConfiguration, which only logs the container's last refresh time when logging is on, and
 * calls notifyListeners if the two versions differ. Listeners are kept in an in-memory list.
 * APP_STORE is fixed once by a static initializer.
 */
package de.zennoza.topnews.util.tagmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tagmanager.ContainerHolder;

import de.zennoza.topnews.R;
import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.resource.AppStores;
import de.zennoza.topnews.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class Configuration implements ContainerHolder.ContainerAvailableListener {

	/**
	 * Default for the stored container version when none has been saved yet.
	 */
	private static final String CONTAINER_VERSION_NOT_AVAILABLE = "N/A";

	public static final int NUMBER_OF_ARTICLES = 7;

	public static final boolean TEST_DATA = false;

	/**
	 * In app brand currently used.
	 * defaults to {@link AppStores#GOOGLE_PLAY GOOGLE PLAY}.
	 */
	public static AppStores APP_STORE;

	static {
		// The literal "google" equals none of "amazon", "bb10" or "samsung", so every test fails
		// and the final branch sets APP_STORE to GOOGLE_PLAY.
		if ("google".equals("amazon")) {
			APP_STORE = AppStores.AMAZON;
		} else if ("google".equals("bb10")) {
			APP_STORE = AppStores.BLACKBERRY;
		} else if ("google".equals("samsung")) {
			APP_STORE = AppStores.SAMSUNG;
		} else {
			APP_STORE = AppStores.GOOGLE_PLAY;
		}
	}

	/**
	 * Keeps registration order, and notifyListeners calls listeners in that order; add never puts
	 * in null or a duplicate.
	 */
	private final List<AppConfigChangedListener> listeners = new ArrayList<>();

	/**
	 * Calls updateConfiguration once with the initial holder, so the refresh time is logged at
	 * creation too, not only on later loads.
	 */
	Configuration(@NonNull ContainerHolder containerHolder) {
		updateConfiguration(containerHolder);
	}

	void updateConfiguration(ContainerHolder containerHolder) {
		if (Utils.isLoggingEnabled()) {
			final String refreshTime = String.valueOf(containerHolder.getContainer().getLastRefreshTime());
			final String tag = Utils.getLogTag(this, "updateConfiguration");
			Log.d(tag, "Last refresh time: " + refreshTime);
		}
	}

	/**
	 * On the first call nothing is stored yet, so the old version reads "N/A" and listeners are
	 * notified unless the new version is literally "N/A". The new version is saved before the
	 * comparison, so a repeat call with the same version notifies no one.
	 */
	@Override
	public void onContainerAvailable(final ContainerHolder containerHolder, final String containerVersion) {
		if (Utils.isLoggingEnabled()) {
			final String tag = Utils.getLogTag(this, "onContainerAvailable");
			Log.d(tag, containerVersion);
		}

		final Context context = TopNewsApplication.getInstance();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Retrieve the container version that was loaded the last time.
		final String containerVersionOld = preferences.getString(context.getString(R.string.gtm_container_version),
				Configuration.CONTAINER_VERSION_NOT_AVAILABLE);
		// Safe the most recent container version loaded.
		preferences.edit().putString(context.getString(R.string.gtm_container_version), containerVersion).apply();

		// A new container has been downloaded.
		updateConfiguration(containerHolder);

		// Notify listeners if the container version changed.
		if (!containerVersionOld.equals(containerVersion)) notifyListeners();
	}

	private void notifyListeners() {
		for (final AppConfigChangedListener listener : listeners) {
			listener.onAppConfigChanged(this);
		}
	}

	/**
	 * Uses contains, which goes by equals, so registering the same listener twice keeps one entry;
	 * null is ignored.
	 */
	public void addAppConfigChangedListener(final AppConfigChangedListener listener) {
		if ((listener != null) && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * A null or unregistered listener leaves the list unchanged.
	 */
	public void removeAppConfigChangedListener(final AppConfigChangedListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public interface AppConfigChangedListener {

		void onAppConfigChanged(@NonNull final Configuration updatedConfiguration);
	}
}
