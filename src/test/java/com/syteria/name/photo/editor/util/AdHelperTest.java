/*
 * Tests AdHelper's decisions on loading and showing ads, driven only by values the test writes
 * into shared preferences. These cover display flags, minimum intervals measured from stored
 * timestamps, navigation and daily shown counters, a cool-down after a failed load and a
 * rewarded-video window. Each check stores its values just before calling AdHelper, so every
 * outcome follows from those values and the current time.
 */
package com.syteria.name.photo.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This preferences file, named after the package, is the one AdHelper reads, since every
        // change in the assertions follows a write to it.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void displayFlagsAndIntervals() {
        long now = System.currentTimeMillis();
        // A flag that was never stored reads as off.
        assertFalse(AdHelper.isDisplayEnabled(context, "ad_display_interstitial_activity_data"));
        prefs.edit().putBoolean("ad_display_interstitial_activity_data", true).commit();
        assertTrue(AdHelper.isDisplayEnabled(context, "ad_display_interstitial_activity_data"));

        // With a 60000 ms interval, a last load 1000 ms ago is too recent. Moving it to 61000 ms
        // ago puts it past the interval, and showing is allowed.
        prefs.edit().putLong("ad_impressions_interval", 60000L).putLong("previous_load_add_timemills", now - 1000).commit();
        assertFalse(AdHelper.canShowImpressionInterval(context));
        prefs.edit().putLong("previous_load_add_timemills", now - 61000).commit();
        assertTrue(AdHelper.canShowImpressionInterval(context));

        // The app-open ad follows the same rule under its own keys: a timestamp of now blocks, and
        // one 61000 ms back allows.
        prefs.edit().putLong("open_ad_impressions_interval", 60000L).putLong("open_ad_previous_load_time_mills", now).commit();
        assertFalse(AdHelper.canShowAd(context));
        prefs.edit().putLong("open_ad_previous_load_time_mills", now - 61000).commit();
        assertTrue(AdHelper.canShowAd(context));

        prefs.edit().putLong("ad_failed_interval", 60000L).commit();
        assertTrue(AdHelper.canLoadAd(context) && AdHelper.canShowInterstitial(context));
        // A failed load blocks both loading and interstitials for ad_failed_interval. Backdating
        // the stored failure time by 61000 ms lifts the block.
        AdHelper.onAdFailed(context);
        assertFalse(AdHelper.canLoadAd(context) || AdHelper.canShowInterstitial(context));
        prefs.edit().putLong("ad_failed_time_mills", now - 61000).commit();
        assertTrue(AdHelper.canLoadAd(context) && AdHelper.canShowInterstitial(context));
    }

    @Test
    public void navigationAndShownCounters() {
        // An interval of 2 means two navigations must be registered before an interstitial may
        // show, and showing one makes it wait again. A max count of 2 lets the direct ad show
        // until two shows are recorded.
        prefs.edit().putInt("ad_navigation_interval", 2).putInt("ad_display_max_count", 2).commit();
        assertFalse(AdHelper.canShowInterstitial(context));
        AdHelper.registerNavigation(context);
        assertFalse(AdHelper.canShowInterstitial(context));
        AdHelper.registerNavigation(context);
        assertTrue(AdHelper.canShowInterstitial(context));
        AdHelper.recordInterstitialShown(context);
        assertFalse(AdHelper.canShowInterstitial(context));

        assertTrue(AdHelper.canShowDirectAd(context));
        AdHelper.recordAdShown(context);
        assertTrue(AdHelper.canShowDirectAd(context));
        AdHelper.recordAdShown(context);
        assertFalse(AdHelper.canShowDirectAd(context));
        // yesterday's count does not hold today
        prefs.edit().putString("ad_shown_date", "20000101").commit();
        // Writing any other date into ad_shown_date is enough for the two recorded shows to stop
        // counting.
        assertTrue(AdHelper.canShowDirectAd(context));
    }

    @Test
    public void rewardTimeSuppressesAdsUntilItRunsOut() {
        // With no window stored, the rewarded-video check allows showing.
        assertTrue(AdHelper.canShowRewardVideoInterval(context));
        long now = System.currentTimeMillis();
        // A 600000 ms window that began 1000 ms ago blocks ads.
        prefs.edit().putLong("rewarded_video_ad_impressions_interval_temp", 600000L)
                .putLong("rewarded_video_ad_previous_load_add_timemills", now - 1000).commit();
        assertFalse(AdHelper.canShowRewardVideoInterval(context));
        // Resetting while the window is still running leaves it in place, so ads stay blocked.
        AdHelper.resetRewardVideoTimer(context);
        assertEquals(600000L, prefs.getLong("rewarded_video_ad_impressions_interval_temp", 0L));
        assertFalse(AdHelper.canShowRewardVideoInterval(context));

        // 600001 ms back is 1 ms past the window, which allows ads again; only then does the reset
        // clear the window to 0.
        prefs.edit().putLong("rewarded_video_ad_previous_load_add_timemills", now - 600001).commit();
        assertTrue(AdHelper.canShowRewardVideoInterval(context));
        AdHelper.resetRewardVideoTimer(context);
        assertEquals(0L, prefs.getLong("rewarded_video_ad_impressions_interval_temp", -1L));

        prefs.edit().putBoolean("check_google_rewarded_video_ad", true).commit();
        // resetRewardedAd turns the stored rewarded-video flag off.
        AdHelper.resetRewardedAd(context);
        assertFalse(prefs.getBoolean("check_google_rewarded_video_ad", true));
    }
}
