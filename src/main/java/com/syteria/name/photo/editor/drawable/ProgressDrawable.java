/*
 * Spins a 270-degree arc by redrawing roughly every 16 ms while running, using the drawable
 * callback's scheduling. start records a start time and schedules run; run invalidates and
 * schedules itself again; stop unschedules it. Drawing reads the phase from elapsed uptime, so the
 * arc's position depends on time, not on how many frames ran. The paint is package-visible so
 * subclasses draw with the same colour and alpha.
 */
package com.syteria.name.photo.editor.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An indeterminate spinner: a three-quarter ring that turns once a second while started. A
 * ProgressBar starts it when it is set as the indeterminate drawable.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {
    private static final int COLOR = 0xFF1E88E5;
    private static final long FRAME_MILLIS = 16;
    private static final long TURN_MILLIS = 1000;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;
    private long startTime;

    public ProgressDrawable() {
        paint.setColor(COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * How far the current turn has gone, from 0 to 1.
     */
    float getPhase() {
        // Example: 2350 ms after start is 350 ms into the current turn, giving phase 0.35. When
        // stopped the phase is 0, so the spinner rests at its start angle.
        return running ? ((SystemClock.uptimeMillis() - startTime) % TURN_MILLIS) / (float) TURN_MILLIS : 0f;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is a tenth of the shorter side, and the arc box is inset by one stroke width,
        // so the round-capped stroke ends exactly at the bounds.
        float stroke = Math.min(bounds.width(), bounds.height()) / 10f;
        float size = Math.min(bounds.width(), bounds.height()) - stroke;
        paint.setStrokeWidth(stroke);
        arcBounds.set(bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2,
                bounds.exactCenterX() + size / 2, bounds.exactCenterY() + size / 2);
        // Starting at minus 90 degrees puts phase 0 at the top.
        canvas.drawArc(arcBounds, 360f * getPhase() - 90f, 270f, false, paint);
    }

    @Override
    public void start() {
        // A second start while running keeps the old start time and queues no second frame loop.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            // scheduleSelf only posts through an attached Callback; with none attached, no frame
            // runs and the arc stays still.
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // This check stops a frame that was posted before stop from scheduling another.
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 96;
    }

    @Override
    public int getIntrinsicHeight() {
        return 96;
    }
}
