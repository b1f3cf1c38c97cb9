/*
 * A holder with fields only that mirrors the app data answer in blocks: status and update, ad
 * settings, data-refresh settings, then the category lists and the more-apps strip.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The app data answer, cached as JSON in the "last_responce_data" preference. statuscode 1 means
 * OK; update_app is 0 (none), 1 (update offered) or 2 (forced). The settings carry the names of
 * the preferences AdHelper copies them into; a setting left out of the answer is left unset.
 */
public class ResponseApp {
    /**
     * These two are primitives, so a value that is never assigned reads as 0, which means not OK
     * and no update.
     */
    public int statuscode;
    public int update_app;
    public String update_url;

    /**
     * The settings use boxed types, so a setting the answer leaves out stays null; that is how
     * "left unset" is told apart from false or zero.
     */
    public Integer add_data;
    public Boolean check_for_verify_installer_id;
    public Boolean check_for_google_ad;
    public Boolean check_google_app_open_ad;
    public Boolean check_google_rewarded_video_ad;
    public Boolean ad_display_google_banner_activity_data;
    public Boolean ad_display_google_native_advance_activity_data;
    public Boolean ad_display_interstitial_activity_data;
    public Long rewarded_video_ad_impressions_interval;
    public Long ad_impressions_interval;
    public Long open_ad_impressions_interval;
    public Long ad_failed_interval;
    public Integer ad_navigation_interval;
    public Integer ad_display_max_count;
    public String google_banner_ad_id;
    public String google_native_ad_id;
    public String google_interstitial_ad_id;
    public String google_app_open_ad_id;
    public String google_rewarded_ad_id;

    public Long last_update_data_interval;
    public Integer clear_data_count;

    public MetaDataCategory meta_data;
    public ArrayList<MoreAppData> more_apps;
}
