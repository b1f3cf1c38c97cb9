/*
 * The band is a FrameLayout whose own background is the band colour, and it holds one centred
 * TextView that is created lazily. Each touch goes first to a gesture detector for long press and
 * tap, then drives a vertical drag by raw Y deltas. Font size, font name, layer alpha and view
 * visibility are only stored here for the editor to read back, while text, colour, typeface,
 * shader and drawn size go to the TextView at once.
 */
package com.android.snapTextView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The snap-text band: one line of text on a coloured band across the whole picture, dragged up
 * and down with a finger. A long press selects it (the editor then opens its text panel); a tap
 * while selected unselects it. Both are reported to the SnapTextListener.
 */
public class SnapTextView extends FrameLayout {
    private TextView textView;
    private String snapText = "";
    private int snapTextColor = Color.WHITE;
    /**
     * The band colour in ARGB: alpha 0x99, which is 153 of 255 or about 60% opaque, over black.
     */
    private int snapTextBackgroundColor = 0x99000000;
    private int fontSize = 20;
    private String fontTypeface;
    private int layerAlpha = 255;
    // Whether the edit panel is open for the band; not the view's own visibility.
    private int viewVisibility = View.VISIBLE;
    /**
     * Set by a long press and cleared by a tap; a tap while the band is not selected reports
     * nothing.
     */
    private boolean snapSelected;
    private SnapTextListener snapListener;
    private final GestureDetector gestureDetector;
    private float lastY;

    public SnapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(snapTextBackgroundColor);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                snapSelected = true;
                if (snapListener != null) {
                    snapListener.onSnapTextSelected(SnapTextView.this);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (snapSelected) {
                    snapSelected = false;
                    if (snapListener != null) {
                        snapListener.onSnapTextUnselected(SnapTextView.this);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and the drag below runs anyway, so a long press
        // followed by movement both selects and moves the band.
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The band moves only vertically and stays inside its parent (the picture).
            float translation = getTranslationY() + event.getRawY() - lastY;
            View parent = (View) getParent();
            if (parent != null) {
                // Clamps to the range from -getTop() to the parent's height minus getBottom(); for
                // example, top 100, bottom 200 and parent height 1000 allow -100 to 800, so the
                // band reaches the picture's edges but never passes them.
                translation = Math.max(-getTop(), Math.min(parent.getHeight() - getBottom(), translation));
            }
            setTranslationY(translation);
        }
        // Updated on every event, down included, so the first move is measured from the touch
        // point; raw Y is used because local Y would shift as the view moves under the finger.
        lastY = event.getRawY();
        return true;
    }

    public void setSnapListener(SnapTextListener snapListener) {
        this.snapListener = snapListener;
    }

    // The inner text view is added on first use.
    private TextView textView() {
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            // 8 dip converted to pixels for this screen, for example 16 px at density 2.
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(snapTextColor);
            // The stored fontSize is used only here, at creation; later size steps don't reach the
            // view until setSnapTextSize is called.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            // The text view fills the band's width and is as tall as its text plus padding.
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return textView;
    }

    /** Sets the band's text, adding the inner text view if needed; "" empties the band. */
    public void setTextAndAddView(String text) {
        setSnapText(text);
    }

    public String getSnapText() {
        return snapText;
    }

    public void setSnapText(String snapText) {
        this.snapText = snapText;
        textView().setText(snapText);
    }

    public int getSnapTextColor() {
        return snapTextColor;
    }

    public void setSnapTextColor(int snapTextColor) {
        this.snapTextColor = snapTextColor;
        textView().setTextColor(snapTextColor);
    }

    public int getSnapTextBackgroundColor() {
        return snapTextBackgroundColor;
    }

    public void setSnapTextBackgroundColor(int snapTextBackgroundColor) {
        this.snapTextBackgroundColor = snapTextBackgroundColor;
        setBackgroundColor(snapTextBackgroundColor);
    }

    /** The stored text size in dip, which the size steps change. */
    public int getFontSize() {
        return fontSize;
    }

    public void increaseSnapTextSize(int step) {
        fontSize += step;
    }

    // The size stays at least one step, so the text never shrinks away.
    public void decreaseSnapTextSize(int step) {
        // With step 2 the size goes 6, 4, 2 and then stays at 2, since 2 minus 2 would give 0,
        // which is less than the step.
        if (fontSize - step >= step) {
            fontSize -= step;
        }
    }

    /**
     * Changes only the drawn size and leaves fontSize alone, so getFontSize and getSnapTextSize
     * can disagree.
     */
    public void setSnapTextSize(int unit, float size) {
        textView().setTextSize(unit, size);
    }

    /** The text size in pixels as drawn. */
    public float getSnapTextSize() {
        // In pixels, unlike getFontSize's dip: 20 dip at density 3 reads 60.
        return textView().getTextSize();
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    /** Stores the font name; the typeface itself is applied with setSnapTextTypeface(Typeface). */
    public void setSnapTextTypeface(String fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public void setSnapTextTypeface(Typeface typeface) {
        textView().setTypeface(typeface);
    }

    /** Fills the glyphs with the bitmap, tiled; a one-colour bitmap gives a plain colour. */
    public void setSnapTextBitmapShader(Bitmap bitmap) {
        TextView view = textView();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Once a paint has a shader, its colour is ignored except for the alpha, so calling
        // setSnapTextColor afterwards no longer changes the fill.
        view.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        view.invalidate();
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public int getViewVisibility() {
        return viewVisibility;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }
}
