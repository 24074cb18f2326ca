/*
 * Stand-in for the Play Services class of the same name, which no registry here serves: only what
 * the app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** The result of a call that may still be running. */
public interface PendingResult<R> {

    /** Blocks at most the given time and returns the result. */
    R await(long time, TimeUnit unit);
}
