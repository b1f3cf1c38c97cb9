/*
 * Stand-in for the Google Mobile Ads NativeAdOptions: the options of a native ad request, made by its
 * Builder. The stand-in's native ads are one plain placeholder, so the options change nothing and are
 * not kept.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
