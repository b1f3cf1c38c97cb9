/*
 * Stand-in for the Google Mobile Ads NativeAd: the assets of a loaded native ad. The stand-in's ads
 * have a headline and a still media; every other asset is absent (null). destroy drops them.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public final class NativeAd {

    private String headline;
    private MediaContent mediaContent;

    public NativeAd(String headline, MediaContent mediaContent) {
        this.headline = headline;
        this.mediaContent = mediaContent;
    }

    public String getHeadline() {
        return headline;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
        headline = null;
        mediaContent = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * The library's Image also gives getUri and getScale; this stub has only getDrawable.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
