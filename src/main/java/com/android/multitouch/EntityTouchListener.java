/*
 * A one-method callback, so a lambda can implement it; it returns nothing, so a listener cannot
 * consume or veto the touch.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch event on a movable entity (text or image) on the editor canvas, after the
 * entity has moved, scaled or rotated itself for it.
 */
public interface EntityTouchListener {
    void onEntityTouch(View v, MotionEvent event);
}
