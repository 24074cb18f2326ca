/*
 * Lets a screen report, then clear, how the app was started.
 */
package de.zennoza.topnews.tracking;

import android.support.annotation.Nullable;

import de.zennoza.topnews.resource.AppStartTypes;

public interface Launchable {
    @Nullable
    AppStartTypes getAppStartType();
    void resetAppStartType();
}
