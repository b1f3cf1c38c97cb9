/*
 * Draws eight filled dots evenly round a circle. It reuses ProgressDrawable's paint, start and
 * stop scheduling, and phase, and overrides only drawing.
 */
package com.syteria.name.photo.editor.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The spinner drawn as a ring of eight dots; the brightest dot goes round once a second and the
 * ones behind it fade out.
 */
public class DotRingProgressDrawable extends ProgressDrawable {
    private static final int DOTS = 8;

    public DotRingProgressDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float dotRadius = size / 12f;
        float ringRadius = size / 2f - dotRadius;
        // Example: phase 0.3 gives lead 2. Dot 2 is drawn at full alpha, dot 1 at 7/8, and dot 3,
        // seven steps behind, at 1/8.
        int lead = (int) (getPhase() * DOTS);
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            // Subtracting a quarter turn puts dot 0 at the top; the dots run clockwise because
            // canvas y grows downward.
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            int behind = (lead - i + DOTS) % DOTS;
            paint.setAlpha(alpha * (DOTS - behind) / DOTS);
            canvas.drawCircle(bounds.exactCenterX() + (float) (ringRadius * Math.cos(angle)),
                    bounds.exactCenterY() + (float) (ringRadius * Math.sin(angle)), dotRadius, paint);
        }
        // Restores the shared paint's alpha, so the value from setAlpha survives between frames.
        paint.setAlpha(alpha);
    }
}
