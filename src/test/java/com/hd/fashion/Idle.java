/*
 * Advances Robolectric's paused main looper in small slices while polling a condition, sleeping
 * real time between slices so worker threads and the content server can progress. Every test waits
 * through it rather than with fixed delays.
 */
package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Runs the main looper: for a time, or, letting worker threads and the content server answer, until done holds (at most 10 s). */
final class Idle {
    private Idle() {
    }

    /** Runs the main looper for this long on its clock. */
    static void forMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until a load has shown dialogs steps more times than shownBefore (its progress, once a step) and the latest is hidden again. */
    static boolean untilLoaded(int shownBefore, int steps) throws InterruptedException {
        // The count must match exactly: an extra dialog means another load step ran, and the wait
        // then times out.
        return until(() -> ShadowDialog.getShownDialogs().size() == shownBefore + steps && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs at most 1000 rounds of 10 ms looper time plus 10 ms real sleep, so at least about 10 s
     * before returning false. Callers wrap the result in assertTrue.
     */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
