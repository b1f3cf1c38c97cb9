/*
 * Stand-in for the photofilters library (com.zomato.photofilters): one step of a Filter, working
 * on ARGB pixels in place.
 */
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    void process(int[] pixels, int width, int height);
}
