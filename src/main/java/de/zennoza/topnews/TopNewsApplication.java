package de.zennoza.topnews;

import android.app.Application;

import de.zennoza.topnews.tracking.AnalyticsTracker;
import de.zennoza.topnews.tracking.IVWTracker;
import de.zennoza.topnews.util.tagmanager.ContainerHolderSingleton;

/**
 * The application: reachable from everywhere through getInstance, and sets up the trackers once
 * per process.
 */
public class TopNewsApplication extends Application {

	private static TopNewsApplication instance;

	public static TopNewsApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		AnalyticsTracker.init(this);
		IVWTracker.init(this);
		ContainerHolderSingleton.init();
	}
}
