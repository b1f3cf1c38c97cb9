/*
 * Holds one process-wide deadline on the elapsedRealtime clock, which changes to the wall clock do
 * not move. lockFor replaces the deadline, and isBusy compares the current time with it. A zero or
 * negative value is never busy.
 */
package com.syteria.name.photo.editor.util;

import android.os.SystemClock;

/**
 * A lock that lasts a given time, as used by "press back again to exit": busy while the time set
 * by the last lockFor has not run out.
 */
public final class BusyGuard {
    private static long lockedUntil;

    private BusyGuard() {
    }

    public static synchronized boolean isBusy() {
        return SystemClock.elapsedRealtime() < lockedUntil;
    }

    public static synchronized void lockFor(long millis) {
        lockedUntil = SystemClock.elapsedRealtime() + millis;
    }
}
