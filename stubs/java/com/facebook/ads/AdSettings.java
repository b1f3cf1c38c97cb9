/*
 * Stand-in for the Facebook Audience Network AdSettings: the ad network's settings. This stand-in
 * registers no test devices, so clearing them leaves nothing to do.
 */
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void clearTestDevices() {
    }
}
