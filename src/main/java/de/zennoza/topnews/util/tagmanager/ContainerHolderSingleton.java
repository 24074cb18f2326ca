package de.zennoza.topnews.util.tagmanager;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import de.zennoza.topnews.R;
import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.util.Utils;

import hugo.weaving.DebugLog;

import java.util.concurrent.TimeUnit;

/**
 * Holds the one Tag Manager container for the app. init and getInstance both create it lazily, and
 * the class lock ensures concurrent first calls build it once.
 */
public class ContainerHolderSingleton {

	private static ContainerHolderSingleton instance;

	// This is the container containing the app's configuration and settings that can change
	// dynamically through the Google Tag Manager interface.
	private final ContainerHolder containerHolder;

	/**
	 * Constructs a ContainerHolderSingleton synchronously obtaining a container and setting
	 * it with {@link Configuration} as {@link ContainerHolder.ContainerAvailableListener container available listener}.
	 */
	private ContainerHolderSingleton() {
		final TagManager tagManager = TagManager.getInstance(TopNewsApplication.getInstance());
		tagManager.setVerboseLoggingEnabled(Utils.isLoggingEnabled());

		// load the container, falling back to the bundled default container binary
		final PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferFresh("GTM-XXXXXXX", R.raw.default_container_binary);
		// A zero timeout bounds how long the constructor blocks here.
		containerHolder = pending.await(0, TimeUnit.MILLISECONDS);
		// register observer which holds data that can change on refresh of container
		final Configuration configuration = new Configuration(containerHolder);
		containerHolder.setContainerAvailableListener(configuration);
	}

	// Synchronized just to be a 100% sure that only one ContainerHolderSingleton instance exists.
	public static synchronized void init() {
		if (instance == null) instance = new ContainerHolderSingleton();
	}

	// Synchronized just to be a 100% sure that only one ContainerHolderSingleton instance exists.
	public static synchronized ContainerHolderSingleton getInstance() {
		if (instance == null) instance = new ContainerHolderSingleton();
		return instance;
	}

	@DebugLog
	public void refresh() {
		// Reloads the container; listeners hear of it only if the loaded version differs from the
		// stored one.
		containerHolder.refresh();
	}
}
