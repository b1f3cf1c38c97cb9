/*
 * Loads and shows a full-screen app-open ad when the app comes to the foreground. The constructor
 * registers for activity callbacks, which keep currentActivity for showing, and for process
 * lifecycle events, whose start calls showAd. showAd shows a held ad, or starts loadAd when none
 * is available or one is already showing. loadAd requests only when no ad is available and the
 * network check, the "add_data" pref, AdHelper, the "check_google_app_open_ad" flag and a
 * non-empty ad ID all allow it. Dismissing the ad clears it and starts the next load.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.syteria.name.photo.editor.config.AdConfig;
import com.syteria.name.photo.editor.util.AdHelper;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every instance shares it. It is set when the ad appears and cleared on dismissal
     * or on a failed load or show.
     */
    private static boolean isShowingAd = false;

    private AppOpenAd appOpenAd = null;
    private final MyApplication application;
    private Activity currentActivity;


    /**
     * Constructor
     */
    public AppOpenManager(final MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Creates the app open ad request
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }


    public void loadAd() {

        // An ad that is held but blocked by canShowAd also counts as unavailable, so a new load
        // runs and its result replaces the held ad.
        if (this.isAdAvailable()) return;

        // All three checks must pass. The stored "add_data" int must equal 4, and the default of 0
        // means an unset pref blocks loading.
        if (!(AppUtils.isNetworkAvailable(this.application)
                && AppUtils.getIntPref(this.application, "add_data", 0) == 4
                && AdHelper.canLoadAd(this.application))) {
            return;
        }

        boolean isADEnable = AppUtils.getBooleanPref(this.application, "check_google_app_open_ad", Boolean.FALSE);
        // The ad ID is read here to check it isn't empty and read again for the request below.
        if (isADEnable && new AdConfig().getAppOpenAdId(this.application).length() != 0) {
            try {
                final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Only stores the ad. It is shown on a later process start, not now.
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        appOpenAd = null;
                        isShowingAd = false;

                        Logger.logVerbose("AppOpenAd", "AppOpenAd  AdError Code:" + loadAdError.getCode());
                        Logger.logVerbose("AppOpenAd", "AppOpenAd  AdError Message:" + loadAdError.getMessage());

                        // A load failure is reported to AdHelper as well as logged.
                        AdHelper.onAdFailed(application);
                    }
                };

                AdConfig adConfig = new AdConfig();
                AppOpenAd.load(this.application, adConfig.getAppOpenAdId(this.application), createAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* Return true if ad is available. */
    public boolean isAdAvailable() {
        return appOpenAd != null && AdHelper.canShowAd(application);
    }

    /** Shows the ad if one isn't already showing, otherwise loads one. */
    public void showAd() {

        // When this check fails, a load starts so a later start may have an ad ready.
        if (isShowingAd || !isAdAvailable()) {
            Logger.logVerbose("AppOpenAd", "Can not show ad.");
            loadAd();
            return;
        }

        Logger.logVerbose("AppOpenAd", "Will show ad.");

        final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                // Dismissal clears the ad and loads the next one. A failed show only clears it.
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

                appOpenAd = null;
                isShowingAd = false;

                Logger.logVerbose("AppOpenAd", "AppOpenAd  AdError Code:" + adError.getCode());
                Logger.logVerbose("AppOpenAd", "AppOpenAd  AdError Message:" + adError.getMessage());

                AdHelper.onAdFailed(application);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }
        };

        // The time is saved before show is called, so it is recorded even if showing then fails.
        AppUtils.saveLongPref(application, "open_ad_previous_load_time_mills", System.currentTimeMillis());
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) { currentActivity = activity; }

    @Override
    public void onActivityResumed(Activity activity) { currentActivity = activity; }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    /**
     * Any activity's destruction clears it, even if that activity isn't current, until the next
     * start or resume sets it again.
     */
    @Override
    public void onActivityDestroyed(Activity activity) { currentActivity = null; }

    // Open ad when the app is opened
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Process ON_START comes when the app's first activity starts after the app was in the
        // background or not yet started.
        showAd();
        Logger.logVerbose("AppOpenAd", "onStart");
    }
}
