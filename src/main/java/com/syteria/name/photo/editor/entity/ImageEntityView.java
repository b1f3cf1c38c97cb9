/*
 * An image view that carries three values the editor reads and writes: tint colour, layer alpha
 * and panel state. It also creates an EntityGestureListener for itself. The setters only store;
 * nothing here applies the colour or alpha to the drawing. Each createTouchListener call returns a
 * fresh listener with its own gesture state, so one listener should be attached per view.
 */
package com.syteria.name.photo.editor.entity;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.multitouch.EntityTouchListener;

/**
 * Movable, pinch-scalable image (sticker or tattoo) on the editor canvas. It keeps the tint colour
 * and layer alpha the editor applies to it, so the pickers open with them next time.
 */
public class ImageEntityView extends AppCompatImageView {
    private int layerColor = 0x80FFA86F;
    /**
     * Starts at 255, fully opaque, until the editor stores another value.
     */
    private int layerAlpha = 255;
    // Whether the edit panel is open for this entity; not the view's own visibility.
    private int viewVisibility = View.VISIBLE;

    public ImageEntityView(Context context) {
        super(context);
    }

    public View.OnTouchListener createTouchListener(EntityTouchListener listener) {
        return new EntityGestureListener(listener);
    }

    public int getLayerColor() {
        return layerColor;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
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
