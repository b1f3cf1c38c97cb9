/*
 * Stand-in for the Google Mobile Ads InterstitialAdLoadCallback: told of a loaded interstitial or of
 * the load's error.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
