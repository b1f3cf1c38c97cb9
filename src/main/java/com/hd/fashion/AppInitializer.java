/*
 * A single static call starts setting up the ad network; completion arrives later, in a callback
 * that only logs how many adapters reported a status.
 */
package com.hd.fashion;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.syteria.name.photo.editor.util.Logger;

/**
 * Starts the ad network for the whole app when the application is created, so the first screen that
 * asks for an ad finds it ready.
 */
public class AppInitializer {

    public static void init(Context context) {
        MobileAds.initialize(context, status -> Logger.logVerbose("AppInitializer", "ad network initialised, adapters: " + status.getAdapterStatusMap().size()));
    }
}
