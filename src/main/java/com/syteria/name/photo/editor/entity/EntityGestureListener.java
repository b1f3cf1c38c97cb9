/*
 * Turns raw touch events into changes of the view's translation, scale and rotation. Each event is
 * reduced to the pointer centroid and, with two or more fingers, the distance and angle between
 * the first two. A move then applies the difference from the previous event's values. Those values
 * live in fields, so one instance must serve only one view. Every event is then forwarded to the
 * listener and reported as consumed.
 */
package com.syteria.name.photo.editor.entity;

import android.view.MotionEvent;
import android.view.View;

import com.android.multitouch.EntityTouchListener;

/**
 * Drags, pinch-scales and rotates the view it is set on, then hands the event to the editor's
 * EntityTouchListener. Pointer positions are taken in the parent's coordinates, so the view's own
 * movement does not feed back into the gesture.
 */
class EntityGestureListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    private final EntityTouchListener listener;
    private float lastX, lastY, lastDistance, lastAngle;
    private int lastCount;

    EntityGestureListener(EntityTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // The finger lifting in ACTION_POINTER_UP no longer takes part in the gesture.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // Example: a finger at (10, 0) in an untransformed view whose left is 100 maps to (110, 0)
        // in the parent.
        float[] points = parentPoints(v, event, skip);
        int count = points.length / 2;

        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += points[2 * i] / count;
            y += points[2 * i + 1] / count;
        }
        float distance = 0, angle = 0;
        if (count > 1) {
            // Only the first two remaining pointers set distance and angle; extra fingers shift
            // the centroid but not the scale or rotation.
            float dx = points[2] - points[0];
            float dy = points[3] - points[1];
            distance = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }

        // Only a move with the same fingers as the last event changes the view; any other event
        // just starts a new reference.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            // Both centroids are in parent coordinates, so a centroid move of (5, -3) shifts the
            // view by exactly (5, -3).
            v.setTranslationX(v.getTranslationX() + x - lastX);
            v.setTranslationY(v.getTranslationY() + y - lastY);
            // The lastDistance check avoids dividing by zero when two fingers were at the same
            // point in the previous event.
            if (count > 1 && lastDistance > 0) {
                // Example: fingers spreading from 100 to 150 px at scale 1 give scale 1.5. The
                // result is clamped to 0.2–10 and applied to both axes, and rotation adds the
                // change in the angle of the line between the fingers.
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, v.getScaleX() * distance / lastDistance));
                v.setScaleX(scale);
                v.setScaleY(scale);
                v.setRotation(v.getRotation() + angle - lastAngle);
            }
        }
        // These are stored after every event, including DOWN and POINTER_UP, so a change in finger
        // count only resets the reference and the view does not jump.
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        lastCount = count;

        if (listener != null) {
            listener.onEntityTouch(v, event);
        }
        return true;
    }

    private static float[] parentPoints(View v, MotionEvent event, int skip) {
        int n = event.getPointerCount();
        // Sized for every pointer except the skipped one.
        float[] points = new float[(skip >= 0 ? n - 1 : n) * 2];
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (i != skip) {
                points[j++] = event.getX(i);
                points[j++] = event.getY(i);
            }
        }
        // The view's matrix holds its translation, scale and rotation relative to its layout box.
        v.getMatrix().mapPoints(points);
        // Adding left and top turns positions inside the layout box into the parent's coordinates.
        for (int i = 0; i < points.length; i += 2) {
            points[i] += v.getLeft();
            points[i + 1] += v.getTop();
        }
        return points;
    }
}
