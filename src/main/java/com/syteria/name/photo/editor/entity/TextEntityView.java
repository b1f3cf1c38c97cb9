/*
 * A text view that stores the editor's last text, colour, size, typeface name, layer alpha and
 * panel state, so a reopened picker can show them. It also creates its own EntityGestureListener.
 * Size changes can be made in fixed steps through the increase and decrease methods.
 */
package com.syteria.name.photo.editor.entity;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.multitouch.EntityTouchListener;

/**
 * Movable, pinch-scalable text on the editor canvas. It keeps the values the editor applies to
 * it (text, colour, size in dip, font name, layer alpha) so later edits start from them; the
 * setters only store, the editor applies each value to the view itself.
 */
public class TextEntityView extends AppCompatTextView {
    /**
     * fontText and fontTypeface stay null until the editor sets them.
     */
    private String fontText;
    private int fontColor;
    /**
     * Starts at zero, so the editor must set a size before decreaseFontSize can ever lower it.
     */
    private int fontSize;
    private String fontTypeface;
    private int layerAlpha = 255;
    // Whether the edit panel is open for this entity; not the view's own visibility.
    private int viewVisibility = View.VISIBLE;

    public TextEntityView(Context context) {
        super(context);
    }

    public View.OnTouchListener createTouchListener(EntityTouchListener listener) {
        return new EntityGestureListener(listener);
    }

    public String getFontText() {
        return fontText;
    }

    public void setFontText(String fontText) {
        this.fontText = fontText;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * No upper limit is applied here.
     */
    public void increaseFontSize(int step) {
        fontSize += step;
    }

    // The size stays at least one step, so the text never shrinks away.
    public void decreaseFontSize(int step) {
        // Example with step 2: size 6 goes to 4, then 4 to 2, and stays at 2 because 0 would be
        // below one step. An odd start such as 3 stays at 3.
        if (fontSize - step >= step) {
            fontSize -= step;
        }
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(String fontTypeface) {
        this.fontTypeface = fontTypeface;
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
