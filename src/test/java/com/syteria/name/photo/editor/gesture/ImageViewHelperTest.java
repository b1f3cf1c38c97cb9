/*
 * Drives ImageViewHelper with synthetic finger events on a 1000 by 1000 ImageView showing a 500 by
 * 500 bitmap, reading the image matrix after each gesture. A two-finger pinch must zoom the image
 * and stop at 3x. A later one-finger drag must pan by the finger's movement at that scale, and
 * reset must bring the scale back to 1.
 */
package com.syteria.name.photo.editor.gesture;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewHelperTest {
    private final long downTime = SystemClock.uptimeMillis();
    private long eventTime = downTime;

    /**
     * Builds an event with one finger pointer per x, y pair, with ids counting from 0. Each call
     * moves eventTime 20 ms on, so a gesture's events share one downTime and arrive in time order.
     */
    private MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        eventTime += 20;
        // The pointer count comes from the pairs given, so an ACTION_MOVE with four numbers
        // carries both fingers.
        return MotionEvent.obtain(downTime, eventTime, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static float[] values(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void aPinchZoomsTheImageAndADragThenPansIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        view.setImageBitmap(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
        ImageViewHelper helper = new ImageViewHelper(view);
        helper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.layout(0, 0, 1000, 1000);
        // With CENTER_INSIDE the 500 px bitmap fits unscaled, so it sits at scale 1, centred with
        // a translation of (1000 − 500) / 2 = 250 px on each axis.
        assertEquals(1f, values(view)[Matrix.MSCALE_X], 0.01f);
        assertEquals(250f, values(view)[Matrix.MTRANS_X], 0.5f);

        // Two fingers 200 px apart move out to 800 px apart around the centre: past the 3x limit.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 400, 500));
        // Shifting 1 into the pointer-index bits marks the pointer at index 1, the second finger,
        // as the one going down.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 500, 600, 500));
        for (int step = 1; step <= 10; step++) {
            // Each step widens the gap by 60 px, from 200 to 800 after ten steps. That is a 4x
            // spread, which the helper must cap at 3x.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400 - 30 * step, 500, 600 + 30 * step, 500));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500, 900, 500));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 500));
        // The expected −250 is what 3x about the pinch centre (500, 500) gives: the left edge at
        // 250 moves to 500 + 3 × (250 − 500) = −250, and the top edge likewise.
        assertEquals(3f, values(view)[Matrix.MSCALE_X], 0.01f);
        assertEquals(-250f, values(view)[Matrix.MTRANS_X], 0.5f);
        assertEquals(-250f, values(view)[Matrix.MTRANS_Y], 0.5f);

        // One finger drags 150 px right and 100 px down.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300 + 30 * step, 300 + 20 * step));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 450, 400));
        // The pan adds the drag to the pinch's translation, −250 + 150 = −100 and −250 + 100 =
        // −150, while the scale stays at 3.
        assertEquals(-100f, values(view)[Matrix.MTRANS_X], 0.5f);
        assertEquals(-150f, values(view)[Matrix.MTRANS_Y], 0.5f);
        assertEquals(3f, values(view)[Matrix.MSCALE_X], 0.01f);

        // reset drops the zoom gained by the pinch, so the matrix scale is back to 1.
        helper.reset();
        assertEquals(1f, values(view)[Matrix.MSCALE_X], 0.01f);
    }
}
