/*
 * Keeps all ad and app settings, counters and timestamps in the app's private preferences file.
 * The server answer is cached there as JSON under "last_responce_data", and each load method
 * parses it again with Gson before copying fields into their own keys. The rule methods compare
 * those keys with System.currentTimeMillis() or with stored counts. Until loadAdSettings has run,
 * every interval and limit reads as 0, so the timing and count gates are open and isDisplayEnabled
 * is false. Methods that record an event (registerNavigation, recordAdShown, onAdFailed) write
 * with apply.
 */
package com.syteria.name.photo.editor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The ad and app settings. load*Settings copy them from the cached app data answer
 * ("last_responce_data") into the preferences the screens read; the other methods are the ad
 * rules, worked on those preferences:
 * <ul>
 * <li>isDisplayEnabled: the boolean display flag under the given key.</li>
 * <li>canShowRewardVideoInterval: false while an ad-free reward period runs, that is less than
 * "rewarded_video_ad_impressions_interval_temp" ms since "rewarded_video_ad_previous_load_add_timemills";
 * resetRewardVideoTimer clears the total once the period is over.</li>
 * <li>canShowImpressionInterval: "ad_impressions_interval" ms have passed since the last
 * interstitial ("previous_load_add_timemills").</li>
 * <li>canShowInterstitial: "ad_navigation_interval" navigations (registerNavigation) since the
 * last interstitial (recordInterstitialShown), and no failure back-off running.</li>
 * <li>canShowDirectAd: fewer than "ad_display_max_count" ads shown today (recordAdShown; 0 means
 * no limit).</li>
 * <li>canLoadAd / canShowAd (app-open ad): no failure back-off running ("ad_failed_interval" ms
 * after onAdFailed) / "open_ad_impressions_interval" ms since the last app-open ad
 * ("open_ad_previous_load_time_mills").</li>
 * </ul>
 */
public class AdHelper {
    public static final String AD_TAG = "AdHelper";

    /**
     * Every method goes through this file, named after the package. The cached answer, the copied
     * settings and the counters therefore share one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Null covers both "nothing cached" and "cached text that does not parse". Either way the load
     * methods return and leave the stored settings as they were.
     */
    private static ResponseApp cachedResponse(Context context) {
        String json = prefs(context).getString("last_responce_data", "");
        if (json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ResponseApp.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null value, or a value of any type other than these four, writes nothing, so the key keeps
     * its earlier value. The stored type follows the value's type. The rule methods read the
     * intervals with getLong and the navigation interval and max count with getInt, so those must
     * be written as Long and Integer.
     */
    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
    }

    public static void loadAdSettings(Context context) {
        ResponseApp data = cachedResponse(context);
        if (data == null) {
            return;
        }
        // All keys go into one editor and a single apply, so they are stored together.
        SharedPreferences.Editor editor = prefs(context).edit();
        put(editor, "add_data", data.add_data);
        put(editor, "check_for_verify_installer_id", data.check_for_verify_installer_id);
        put(editor, "check_for_google_ad", data.check_for_google_ad);
        put(editor, "check_google_app_open_ad", data.check_google_app_open_ad);
        put(editor, "check_google_rewarded_video_ad", data.check_google_rewarded_video_ad);
        put(editor, "ad_display_google_banner_activity_data", data.ad_display_google_banner_activity_data);
        put(editor, "ad_display_google_native_advance_activity_data", data.ad_display_google_native_advance_activity_data);
        put(editor, "ad_display_interstitial_activity_data", data.ad_display_interstitial_activity_data);
        put(editor, "rewarded_video_ad_impressions_interval", data.rewarded_video_ad_impressions_interval);
        put(editor, "ad_impressions_interval", data.ad_impressions_interval);
        put(editor, "open_ad_impressions_interval", data.open_ad_impressions_interval);
        put(editor, "ad_failed_interval", data.ad_failed_interval);
        put(editor, "ad_navigation_interval", data.ad_navigation_interval);
        put(editor, "ad_display_max_count", data.ad_display_max_count);
        put(editor, "google_banner_ad_id", data.google_banner_ad_id);
        put(editor, "google_native_ad_id", data.google_native_ad_id);
        put(editor, "google_interstitial_ad_id", data.google_interstitial_ad_id);
        put(editor, "google_app_open_ad_id", data.google_app_open_ad_id);
        put(editor, "google_rewarded_ad_id", data.google_rewarded_ad_id);
        editor.apply();
    }

    public static void loadAppSettings(Context context) {
        ResponseApp data = cachedResponse(context);
        if (data == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        // Only these two keys come from the answer here. The ad keys are left to loadAdSettings.
        put(editor, "last_update_data_interval", data.last_update_data_interval);
        put(editor, "clear_data_count", data.clear_data_count);
        editor.apply();
    }

    /** Writes the answer's meta_data as JSON to "meta_data" (empty when the answer has none). */
    public static void loadMetaSettings(Context context) {
        ResponseApp data = cachedResponse(context);
        if (data == null) {
            return;
        }
        MetaDataCategory meta = data.meta_data;
        // An empty string is what ShareUtils.firstCategoryId treats as "no meta data".
        prefs(context).edit().putString("meta_data", meta == null ? "" : new Gson().toJson(meta)).apply();
    }

    public static ArrayList<MoreAppData> getMoreApps(Context context) {
        ResponseApp data = cachedResponse(context);
        // Each call parses the cached JSON again, so every call gets a fresh list. An empty list
        // stands for no answer or no more_apps.
        return data == null || data.more_apps == null ? new ArrayList<>() : data.more_apps;
    }

    /** True when the cached answer offers (1) or forces (2) an update. */
    public static boolean shouldShowNotice(Context context) {
        ResponseApp data = cachedResponse(context);
        // The answer must also carry statuscode 1. For example, update_app 2 with statuscode 0
        // gives false.
        return data != null && data.statuscode == 1 && (data.update_app == 1 || data.update_app == 2);
    }

    public static boolean isDisplayEnabled(Context context, String key) {
        // A key that was never stored counts as off.
        return prefs(context).getBoolean(key, false);
    }

    // Ad-free time bought with a rewarded video

    public static boolean canShowRewardVideoInterval(Context context) {
        SharedPreferences preferences = prefs(context);
        long total = preferences.getLong("rewarded_video_ad_impressions_interval_temp", 0L);
        long rewardedAt = preferences.getLong("rewarded_video_ad_previous_load_add_timemills", 0L);
        // Example: with a total of 3600000 and a reward at 10:00, at 10:30 the difference is
        // 1800000, which is below the total, so the result is false. At 11:00 it is true. A total
        // of 0 or less always gives true.
        return total <= 0 || System.currentTimeMillis() - rewardedAt >= total;
    }

    public static void resetRewardVideoTimer(Context context) {
        // The total is only cleared once the period is over, so calling this mid-period keeps the
        // ad-free time.
        if (canShowRewardVideoInterval(context)) {
            prefs(context).edit().putLong("rewarded_video_ad_impressions_interval_temp", 0L).apply();
        }
    }

    /** After a rewarded ad failed: the video offer stays off until the settings are loaded again. */
    public static void resetRewardedAd(Context context) {
        // The next loadAdSettings writes this key again from the answer, which ends the block.
        prefs(context).edit().putBoolean("check_google_rewarded_video_ad", false).apply();
    }

    // Interstitials

    public static boolean canShowImpressionInterval(Context context) {
        SharedPreferences preferences = prefs(context);
        long shownAt = preferences.getLong("previous_load_add_timemills", 0L);
        // If no interstitial was ever recorded, shownAt is 0 and the difference is the whole epoch
        // time, so this is true.
        return System.currentTimeMillis() - shownAt >= preferences.getLong("ad_impressions_interval", 0L);
    }

    /** Counts a move to another screen or panel toward the next interstitial. */
    public static void registerNavigation(Context context) {
        SharedPreferences preferences = prefs(context);
        // The count is stored, so it carries across restarts until recordInterstitialShown sets it
        // back to 0.
        preferences.edit().putInt("ad_navigation_count", preferences.getInt("ad_navigation_count", 0) + 1).apply();
    }

    public static boolean canShowInterstitial(Context context) {
        SharedPreferences preferences = prefs(context);
        // Example: with an interval of 3, this becomes true after three registerNavigation calls,
        // as long as no failure back-off is running. With an interval of 0, the count side is
        // always true.
        return preferences.getInt("ad_navigation_count", 0) >= preferences.getInt("ad_navigation_interval", 0) && canLoadAd(context);
    }

    public static void recordInterstitialShown(Context context) {
        // Only the navigation count is reset. The impression timestamp and the daily ad count are
        // left alone.
        prefs(context).edit().putInt("ad_navigation_count", 0).apply();
    }

    private static String today() {
        // The date as a yyyyMMdd string. The daily count starts over whenever this string changes.
        return AppUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
    }

    private static int shownToday(SharedPreferences preferences) {
        // A stored date other than today gives 0, so yesterday's count never carries into today.
        return today().equals(preferences.getString("ad_shown_date", "")) ? preferences.getInt("ad_shown_count", 0) : 0;
    }

    public static void recordAdShown(Context context) {
        SharedPreferences preferences = prefs(context);
        // Writes today's date together with the count. The first ad of a new day stores 0 + 1 = 1.
        preferences.edit().putString("ad_shown_date", today()).putInt("ad_shown_count", shownToday(preferences) + 1).apply();
    }

    public static boolean canShowDirectAd(Context context) {
        SharedPreferences preferences = prefs(context);
        int max = preferences.getInt("ad_display_max_count", 0);
        // Example: with a max of 5 and 5 shown today, the result is false. A max of 0 or less
        // always gives true.
        return max <= 0 || shownToday(preferences) < max;
    }

    // Failures and the app-open ad

    public static void onAdFailed(Context context) {
        // Starts the back-off that both canLoadAd and canShowInterstitial check.
        prefs(context).edit().putLong("ad_failed_time_mills", System.currentTimeMillis()).apply();
    }

    public static boolean canLoadAd(Context context) {
        SharedPreferences preferences = prefs(context);
        long failedAt = preferences.getLong("ad_failed_time_mills", 0L);
        // Example: with an interval of 60000 and a failure 20000 ms ago, the result is false for
        // another 40000 ms. A failure that was never recorded reads as 0, which gives true.
        return System.currentTimeMillis() - failedAt >= preferences.getLong("ad_failed_interval", 0L);
    }

    public static boolean canShowAd(Context context) {
        SharedPreferences preferences = prefs(context);
        long shownAt = preferences.getLong("open_ad_previous_load_time_mills", 0L);
        // Uses the same elapsed-time test as the interstitial gate, but on the app-open keys.
        return System.currentTimeMillis() - shownAt >= preferences.getLong("open_ad_impressions_interval", 0L);
    }
}
