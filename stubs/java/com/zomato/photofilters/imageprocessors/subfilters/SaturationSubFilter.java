/*
 * Stand-in for the photofilters library (com.zomato.photofilters): a Filter step. Scales colour
 * saturation: 0 gives grey, 1 keeps the picture, above 1 makes it vivid.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {
    private final float value;

    public SaturationSubFilter(float value) {
        this.value = value;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.saturation(pixels, value);
    }
}
