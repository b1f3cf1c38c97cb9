/*
 * An interface with two callbacks; both hand back the band itself, so one listener can serve
 * several bands.
 */
package com.android.snapTextView;

/**
 * Told when the snap-text band is selected (long press) or unselected (a tap while selected).
 */
public interface SnapTextListener {
    void onSnapTextSelected(SnapTextView view);

    void onSnapTextUnselected(SnapTextView view);
}
