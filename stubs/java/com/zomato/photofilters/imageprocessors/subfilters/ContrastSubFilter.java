/*
 * Stand-in for the photofilters library (com.zomato.photofilters): a Filter step. Raises (above 1)
 * or lowers (below 1) the contrast around mid-grey.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float value;

    public ContrastSubFilter(float value) {
        this.value = value;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.contrast(pixels, value);
    }
}
