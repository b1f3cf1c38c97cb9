/*
 * Stand-in for the Google Mobile Ads RewardedAdLoadCallback: told of a loaded rewarded ad or of the
 * load's error.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
