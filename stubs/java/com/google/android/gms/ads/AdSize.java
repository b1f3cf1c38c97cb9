/*
 * Stand-in for the Google Mobile Ads AdSize: a banner's width and height in dp. The anchored adaptive
 * size keeps the given width; its height is 15% of it, between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Ignores the context, which the SDK uses to read the screen.
     */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 0.15f))));
    }

    int widthDp() {
        return width;
    }

    int heightDp() {
        return height;
    }
}
