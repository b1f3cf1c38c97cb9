/*
 * Stand-in for the Google Mobile Ads VideoController: the video of a native ad's media. The stand-in's
 * media is a still placeholder, so it has no video content and video callbacks are never called.
 */
package com.google.android.gms.ads;

public final class VideoController {

    VideoController() {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * The library's callbacks also have onVideoStart, onVideoPlay, onVideoPause and onVideoMute;
     * this stub has only onVideoEnd.
     */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
