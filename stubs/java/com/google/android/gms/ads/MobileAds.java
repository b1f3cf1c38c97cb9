/*
 * Stand-in for the Google Mobile Ads MobileAds entry point: keeps the request configuration, and
 * initialize reports, on the main looper, a status with no mediation adapters (this stand-in has none).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration();

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * The context is unused, and no SDK set-up runs.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final InitializationStatus status = new InitializationStatus(Collections.emptyMap());
        FullScreenAd.post(() -> listener.onInitializationComplete(status));
    }
}
