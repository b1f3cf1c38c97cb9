/*
 * Gives ad unit ids read from the app's stored preferences, plus fixed request header names and
 * one fixed API key value. Each id getter falls back to an empty string when its preference was
 * never written. The getters keep no state, so one instance can be shared. Only the id getters
 * need a Context, because only the ids come from preferences.
 */
package com.syteria.name.photo.editor.config;

import android.content.Context;

import com.syteria.name.photo.editor.util.AppUtils;

/**
 * The ad unit ids, read from the preferences AdHelper.loadAdSettings fills from the app data
 * answer (an empty id means that kind of ad is off), and the names of the headers sent with every
 * request to the content server.
 */
public class AdConfig {

    public String getBannerAdUnitId(Context context) {
        return AppUtils.getStringPref(context, "google_banner_ad_id", "");
    }

    public String getNativeAdUnitId(Context context) {
        return AppUtils.getStringPref(context, "google_native_ad_id", "");
    }

    public String getInterstitialAdUnitId(Context context) {
        return AppUtils.getStringPref(context, "google_interstitial_ad_id", "");
    }

    public String getAppOpenAdId(Context context) {
        return AppUtils.getStringPref(context, "google_app_open_ad_id", "");
    }

    public String getRewardedAdId(Context context) {
        return AppUtils.getStringPref(context, "google_rewarded_ad_id", "");
    }

    public String getTokenHeader() {
        return "X-Token";
    }

    public String getApiKeyHeader() {
        return "X-Api-Key";
    }

    /**
     * A constant, used as the value of the header that getApiKeyHeader names.
     */
    public String getApiKeyValue() {
        return "name-photo-editor";
    }

    public String getPackageHeader() {
        return "X-Package-Name";
    }

    public String getDeviceIdHeader() {
        return "X-Device-Id";
    }

    public String getFlagHeader() {
        return "X-App-Flag";
    }
}
