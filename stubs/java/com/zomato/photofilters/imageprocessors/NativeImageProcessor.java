/*
 * Stand-in for the photofilters library (com.zomato.photofilters): the JNI entry points of
 * libNativeImageProcessor, built from stubs/native/NativeImageProcessor.c. The app loads the
 * library itself (System.loadLibrary("NativeImageProcessor")) before any filter runs.
 * Every method changes ARGB pixels in place and keeps their alpha.
 */
package com.zomato.photofilters.imageprocessors;

public final class NativeImageProcessor {
    private NativeImageProcessor() {
    }

    /** Adds value (-255..255) to each colour channel. */
    public static native void brightness(int[] pixels, int value);

    /** Scales each channel's distance from mid-grey by contrast (1 keeps the picture). */
    public static native void contrast(int[] pixels, float contrast);

    /** Scales each channel's distance from the pixel's grey level by level (0 grey, 1 unchanged). */
    public static native void saturation(int[] pixels, float level);

    /** Blends each pixel towards color (RGB) by strength (0..1). */
    public static native void colorOverlay(int[] pixels, int color, float strength);
}
