/*
 * Dot positions, hues and saturations are computed into parallel arrays whenever the size or
 * density changes, and drawing and hit testing both walk those arrays. The picked colour is kept
 * as an HSV triple plus an alpha. A dot touch sets hue and saturation, setLightness sets the
 * value, and both go through select, which rebuilds the colour, redraws and notifies the listener.
 */
package com.syteria.name.photo.editor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour wheel of the colour picker: rings of colour dots, hue going round and saturation
 * growing outwards, all at one lightness. Density is the number of rings. A touch picks the
 * nearest dot; changing the lightness keeps the picked hue and saturation.
 */
public class ColorShape extends View {

    /** How the wheel's colours are drawn. */
    public enum Renderer {
        CIRCLE
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Renderer renderer = Renderer.CIRCLE;
    private int density = 5;
    private final float[] selectedHsv = {0f, 0f, 1f};
    private int selectedAlpha = 255;
    private int selectedColor = Color.WHITE;
    /**
     * Parallel arrays indexed by dot; they stay empty until the first layout, so drawing and
     * touches do nothing before then.
     */
    private float[] dotX = new float[0], dotY = new float[0], dotHue = new float[0], dotSaturation = new float[0];
    private float dotRadius;
    private OnColorSelectedListener listener;

    public ColorShape(Context context) {
        super(context);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        // Clamped to 1, so 0 or a negative number still gives the single centre dot.
        this.density = Math.max(1, density);
        // Uses the current size; before layout both sizes are 0 and every dot sits at the origin
        // until onSizeChanged lays them out again.
        layoutDots(getWidth(), getHeight());
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** The colour shown as picked until a dot is touched; its lightness becomes the wheel's. */
    public void setSelectedColor(int color) {
        Color.colorToHSV(color, selectedHsv);
        selectedAlpha = Color.alpha(color);
        selectedColor = color;
        invalidate();
    }

    public float getLightness() {
        return selectedHsv[2];
    }

    public void setLightness(float lightness) {
        selectedHsv[2] = lightness;
        // Keeps the stored alpha, so a translucent starting colour stays translucent when
        // lightness changes; a dot touch resets alpha to 255.
        select(selectedAlpha);
    }

    private void select(int alpha) {
        selectedAlpha = alpha;
        selectedColor = Color.HSVToColor(alpha, selectedHsv);
        invalidate();
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Square when the height is unconstrained; otherwise the height is the smaller of width
        // and allowed height, so width 600 with at most 400 gives 600 by 400.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDots(w, h);
    }

    // Ring 0 is one dot in the centre; ring k has 6k dots.
    private void layoutDots(int width, int height) {
        // 1 + 6(1 + 2 + ... + (density - 1)) gives 1 + 3·density·(density - 1); for density 5 that
        // is 61 dots.
        int count = 1 + 3 * density * (density - 1);
        dotX = new float[count];
        dotY = new float[count];
        dotHue = new float[count];
        dotSaturation = new float[count];
        float radius = Math.min(width, height) / 2f;
        // The radius is split into density steps, so the outer ring, ring density - 1, sits one
        // step inside the edge.
        float step = radius / density;
        // A dot radius of 0.45 of the step makes each dot's diameter 90% of the ring spacing,
        // which leaves a small gap between rings.
        dotRadius = step * 0.45f;
        int i = 0;
        for (int ring = 0; ring < density; ring++) {
            int dots = ring == 0 ? 1 : 6 * ring;
            for (int d = 0; d < dots; d++) {
                double angle = 2 * Math.PI * d / dots;
                dotX[i] = width / 2f + (float) (ring * step * Math.cos(angle));
                dotY[i] = height / 2f + (float) (ring * step * Math.sin(angle));
                // The hue follows the dot's angle: ring 1 has 6 dots at hues 0, 60, up to 300.
                dotHue[i] = 360f * d / dots;
                // Saturation rises linearly from 0 at the centre to 1 on the outer ring; with
                // density 5, ring 2 gets 0.5.
                dotSaturation[i] = density > 1 ? (float) ring / (density - 1) : 0f;
                i++;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] hsv = {0f, 0f, selectedHsv[2]};
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dotX.length; i++) {
            hsv[0] = dotHue[i];
            hsv[1] = dotSaturation[i];
            paint.setColor(Color.HSVToColor(hsv));
            if (renderer == Renderer.CIRCLE) {
                canvas.drawCircle(dotX[i], dotY[i], dotRadius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int nearest = -1;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < dotX.length; i++) {
                float dx = event.getX() - dotX[i];
                float dy = event.getY() - dotY[i];
                // The squared distance is enough to rank the dots, so no square root is taken; the
                // nearest dot wins even when the touch lands outside every dot.
                float distance = dx * dx + dy * dy;
                if (distance < best) {
                    best = distance;
                    nearest = i;
                }
            }
            if (nearest >= 0) {
                selectedHsv[0] = dotHue[nearest];
                selectedHsv[1] = dotSaturation[nearest];
                select(255);
            }
        }
        return true;
    }
}
