/*
 * Lets content hand over the element that analytics tracking reads.
 */
package de.zennoza.topnews.tracking;

import android.support.annotation.NonNull;

public interface Trackable {
    @NonNull TrackingElement getTrackingElement();
}
