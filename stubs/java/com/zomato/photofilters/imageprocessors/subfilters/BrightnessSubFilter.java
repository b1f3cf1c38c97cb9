/*
 * Stand-in for the photofilters library (com.zomato.photofilters): a Filter step. Adds a fixed
 * amount to each colour channel (negative darkens).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int value;

    public BrightnessSubFilter(int value) {
        this.value = value;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.brightness(pixels, value);
    }
}
