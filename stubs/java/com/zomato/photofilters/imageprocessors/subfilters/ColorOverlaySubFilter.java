/*
 * Stand-in for the photofilters library (com.zomato.photofilters): a Filter step that tints the
 * picture, blending each pixel towards one RGB colour by a strength from 0 to 1.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int color;
    private final float strength;

    public ColorOverlaySubFilter(int color, float strength) {
        this.color = color;
        this.strength = strength;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.colorOverlay(pixels, color, strength);
    }
}
