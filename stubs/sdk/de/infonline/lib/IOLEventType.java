/*
 * Stand-in for the measurement SDK's event types: only those the app uses. See README.md,
 * "Stand-ins".
 */
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared,
    VideoPlay
}
