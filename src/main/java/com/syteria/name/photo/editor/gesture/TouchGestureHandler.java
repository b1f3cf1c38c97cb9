/*
 * Turns MotionEvents into scroll, fling and pinch-scale callbacks on a GestureListener. create
 * picks a class by SDK level, and each subclass adds a layer: FlingTouchHandler follows one touch,
 * PointerTrackingHandler tracks which finger drives the drag, and ScaleHandler adds a
 * ScaleGestureDetector. Each layer does its own work and then calls super, so every event passes
 * ScaleHandler, then PointerTrackingHandler, then FlingTouchHandler. The base class reads
 * coordinates through getEventX and getEventY, which the pointer layer overrides. listener must be
 * set before events arrive, and create does this.
 */
package com.syteria.name.photo.editor.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureHandler {
    /**
     * Set only by create; the handlers call it without a null check.
     */
    GestureListener listener;

    /**
     * onScroll receives the movement since the last drag point; onFling receives the lift-off
     * point and the negated velocity in pixels per second.
     */
    public interface GestureListener {
        void onScale(float scale, float focusX, float focusY);
        void onFling(float startX, float startY, float velocityX, float velocityY);
        void onScroll(float deltaX, float deltaY);
    }

    public static TouchGestureHandler create(Context context, GestureListener listener) {
        int version = Build.VERSION.SDK_INT;
        // Below ECLAIR (API 5) single-touch drag only, below FROYO (API 8) pointer tracking,
        // otherwise pointer tracking plus pinch scaling.
        TouchGestureHandler gestureHandler = version < Build.VERSION_CODES.ECLAIR ? new FlingTouchHandler(context) :
                version < Build.VERSION_CODES.FROYO ? new PointerTrackingHandler(context) : new ScaleHandler(context);
        gestureHandler.listener = listener;
        return gestureHandler;
    }

    public abstract boolean onTouchEvent(MotionEvent event);
    public abstract boolean isInProgress();

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class PointerTrackingHandler extends FlingTouchHandler {
        /**
         * Id of the finger whose coordinates feed the drag; INVALID_POINTER_ID between gestures.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        /**
         * Position of that finger in the current event, recomputed for every event because indices
         * can shift when fingers lift.
         */
        private int activePointerIndex = 0;

        public PointerTrackingHandler(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Masking drops the pointer-index bits so that ACTION_POINTER_UP matches its case
            // whichever finger lifted.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    activePointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // When the driving finger lifts, the drag continues on another one: index
                        // 0 lifted switches to 1, any other index switches to 0. Resetting lastX
                        // and lastY stops the next move from jumping by the distance between the
                        // two fingers.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                    }
                    break;
                }
            }
            // If the id is not in this event findPointerIndex gives -1, and getEventX and
            // getEventY then fall back to getX() and getY() when the indexed call throws.
            activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
            // The base switch compares the unmasked action, so pointer down and up events match
            // none of its cases; only the first down and the last up start and end a drag.
            return super.onTouchEvent(event);
        }

        @Override
        float getEventX(MotionEvent event) {
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getEventY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ScaleHandler extends PointerTrackingHandler {

        /**
         * Sees every event before the drag handling, so one pinch can produce both scale and
         * scroll callbacks.
         */
        private final ScaleGestureDetector scaleDetector;

        private final ScaleGestureDetector.OnScaleGestureListener scaleListener =
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The scale factor is relative to the previous scale event, and the focus
                        // is the point between the fingers.
                        listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Returning true lets the detector report the rest of the pinch.
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                    }
                };

        public ScaleHandler(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isInProgress() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

    }

    private static class FlingTouchHandler extends TouchGestureHandler {

        /**
         * Distance in pixels a move must cover from the down point before dragging begins.
         */
        final float touchSlop;
        /**
         * Smallest speed, in pixels per second, on either axis that counts as a fling.
         */
        final float minFlingVelocity;

        /**
         * Last point used for deltas; package-visible so that PointerTrackingHandler can reset
         * them when the driving finger changes.
         */
        float lastX, lastY;

        /**
         * Obtained on each down and recycled on up or cancel.
         */
        private VelocityTracker velocityTracker;

        private boolean dragging;

        public FlingTouchHandler(Context context) {

            final ViewConfiguration conf = ViewConfiguration.get(context);
            minFlingVelocity = conf.getScaledMinimumFlingVelocity();
            touchSlop = conf.getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = getEventX(event);
                    lastY = getEventY(event);
                    dragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float ex = getEventX(event);
                    final float ey = getEventY(event);
                    final float dx = ex - lastX, dy = ey - lastY;

                    if (!dragging) {
                        // Use Pythagoras to see if drag length is larger than touch slop
                        dragging = (float) Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onScroll(dx, dy);
                        lastX = ex;
                        lastY = ey;
                        if (velocityTracker != null) {
                            // Only moves made while dragging feed the velocity, so the small
                            // movement before the slop is passed does not count toward a fling.
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (dragging && velocityTracker != null) {
                        lastX = getEventX(event);
                        lastY = getEventY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(),
                                vY = velocityTracker.getYVelocity();

                        // If the velocity reaches minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // The velocities are negated: a finger moving right at 1200 px/s
                            // reaches the listener as -1200.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }

            // Every event is reported as consumed, so the view receives the rest of the gesture.
            return true;
        }

        @Override
        public boolean isInProgress() {
            // Single-touch handling has no multi-finger gesture to report.
            return false;
        }

        /**
         * Overridden by PointerTrackingHandler to read the driving finger instead of the first
         * one.
         */
        float getEventX(MotionEvent event) {
            return event.getX();
        }

        float getEventY(MotionEvent event) {
            return event.getY();
        }
    }

}
