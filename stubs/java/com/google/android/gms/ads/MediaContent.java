/*
 * Stand-in for the Google Mobile Ads MediaContent: the media of a native ad, here a still placeholder
 * with its (video-less) VideoController.
 */
package com.google.android.gms.ads;

/**
 * The SDK declares MediaContent an interface.
 */
public final class MediaContent {

    private final VideoController videoController = new VideoController();

    MediaContent() {
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
