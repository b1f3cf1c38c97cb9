/*
 * Stand-in for the photofilters library's Filter (com.zomato.photofilters), which is not available
 * here: a named chain of sub-filters run over a bitmap's pixels. The pixel work is done in C by
 * NativeImageProcessor (stubs/native/NativeImageProcessor.c, built into libNativeImageProcessor).
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Filter addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
        return this;
    }

    /**
     * Runs every sub-filter in the order added. A mutable bitmap is changed in place and returned;
     * an immutable one is copied first.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            subFilter.process(pixels, width, height);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
