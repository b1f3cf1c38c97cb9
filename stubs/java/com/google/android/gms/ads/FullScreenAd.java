/*
 * Part of the Google Mobile Ads stand-in, no class of the SDK itself: what the interstitial, rewarded
 * and app-open stand-ins share, and the request check and main-looper posting of the banner and
 * native stand-ins. A request with an ad unit id loads; every event is posted on the main looper. A
 * show reports shown, then dismissed; an ad shows once, and only in an activity.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {

    static final int ERROR_INVALID_REQUEST = 1;
    static final int ERROR_CANNOT_SHOW = 2;

    private FullScreenContentCallback contentCallback;
    private boolean shown;

    protected FullScreenAd() {
    }

    protected static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * Returns the error a request fails with, or null when it loads.
     */
    protected static LoadAdError checkRequest(String adUnitId, AdRequest request) {
        if (adUnitId == null || adUnitId.length() == 0) {
            return new LoadAdError(ERROR_INVALID_REQUEST, "Invalid request: no ad unit id");
        }
        if (request == null) {
            return new LoadAdError(ERROR_INVALID_REQUEST, "Invalid request: no ad request");
        }
        return null;
    }

    /**
     * Reports to the callback, on the main looper, the loaded ad or the request's error.
     */
    protected static <AdT> void deliver(final AdLoadCallback<AdT> callback, final AdT ad, String adUnitId, AdRequest request) {
        final LoadAdError error = checkRequest(adUnitId, request);
        post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /**
     * Shows the ad: reports shown, runs whileShown (may be null), then reports dismissed. A second
     * show, or one without an activity, reports a failure instead.
     */
    protected void present(Activity activity, final Runnable whileShown) {
        final FullScreenContentCallback callback = contentCallback;
        final AdError error;
        if (activity == null) {
            error = new AdError(ERROR_CANNOT_SHOW, "No activity to show the ad in");
        } else if (shown) {
            error = new AdError(ERROR_CANNOT_SHOW, "The ad has already been shown");
        } else {
            error = null;
            shown = true;
        }
        post(() -> {
            if (error != null) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(error);
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (whileShown != null) {
                whileShown.run();
            }
            // Dismissal follows at once in the same task, whereas the SDK reports it only when the
            // user closes the ad.
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
