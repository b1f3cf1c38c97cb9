/*
 * Stand-in for the Google Mobile Ads InterstitialAd: a request with an ad unit id loads; show
 * reports shown, then dismissed (see FullScreenAd).
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public final class InterstitialAd extends FullScreenAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        deliver(callback, new InterstitialAd(), adUnitId, request);
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
