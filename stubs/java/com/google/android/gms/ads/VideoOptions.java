/*
 * Stand-in for the Google Mobile Ads VideoOptions: how native video starts, made by its Builder. The
 * stand-in's native ads have no video, so the options change nothing and are not kept.
 */
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
