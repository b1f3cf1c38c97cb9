/*
 * Runs the app's start screen. It decides whether stored app data is recent enough to show the
 * home tiles at once or must be fetched again, then wires each tile to an activity launch. On the
 * fetch path, onCreate posts tokenCheckTask, which asks Firebase Messaging for a token.
 * onFcmTokenResult stores that token and calls fetchAppData once; its UpdateAppDataHandler saves
 * the JSON response and calls loadHome. loadHome applies the stored settings, fills the more-apps
 * list and picks a native or banner ad from the measured container height. Tile taps reach their
 * launchers through the inherited processDirectAd, and onActivityResult routes each request code
 * onward, so a gallery pick goes to cropping and then to MainActivity.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.MoreAppsAdapter;
import com.syteria.name.photo.editor.config.AdConfig;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.syteria.name.photo.editor.util.AdHelper;
import com.syteria.name.photo.editor.util.AppConstants;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.BusyGuard;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Start activity built on LocalBaseActivity. It calls the inherited dialogs helper,
 * setActivity/getActivity, processDirectAd, checkProcessAd, trackAdStatus, trackAdEvent,
 * processNativeAd and processBannerAd, none of which are defined here. Startup state lives in
 * fields because the token request, the HTTP callback and the ad callbacks all finish
 * asynchronously and report back into this instance.
 */
public class SplashActivity extends LocalBaseActivity {

    /**
     * Log tag taken from the runtime class. A subclass would log under its own simple name, not
     * SplashActivity.
     */
    private final String tag = this.getClass().getSimpleName();
    private ImageView btn_start;
    private ImageView btn_bg;
    private ImageView btn_my_work;
    private ImageView btn_ideas;
    private ImageView btn_gallery;
    private ImageView btn_share;
    private ImageView btn_rate;
    private ImageView btn_feedback;
    private ImageView btn_setting;
    /**
     * Rewarded-video entry tile. Only updateVideoAdButton switches it between VISIBLE and GONE.
     */
    private ImageView img_video_ads;
    /**
     * Written by the gallery-pick result (request 292) and read by openCropper. It is reset to
     * null before each decode so a failed pick never reuses the previous file.
     */
    public File imageFile;
    /**
     * Built lazily on the first showProgress(true) and reused afterwards. Hiding it does not null
     * the reference.
     */
    private Dialog progressDialog;
    /**
     * Created in onCreate with the current thread's looper, which is the main thread.
     * tokenCheckTask and its retries therefore run on the UI thread.
     */
    private Handler handler;
    /**
     * At most one rate or video dialog is tracked here. Each show method calls dismissAlertDialog
     * first, so opening a new dialog closes the previous one.
     */
    private AlertDialog alertDialog;
    private RecyclerView list_more_apps;
    private MoreAppsAdapter moreAppsAdapter;
    /**
     * Replaced on every fetchAppData call after the earlier client's requests for this context are
     * cancelled. Only the latest request's handler is expected to report back.
     */
    private AsyncHttpClient httpClient;
    /**
     * Holds a loaded rewarded ad until it is shown. Both full-screen callbacks set it back to null
     * because a shown ad cannot be shown again.
     */
    private RewardedAd rewardedAd;
    /**
     * True between RewardedAd.load and its load callback. isRewardedAdReady treats an ad as
     * unusable while this flag is set.
     */
    private boolean rewardedLoading;
    /**
     * A single listener serves all ten tiles. It finds the tapped view by reference comparison
     * against the fields assigned in onCreate, so a view not listed here does nothing when tapped.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Any tap closes the open dialog.
            dismissAlertDialog();
            if (v == btn_start)
            {
                onShayariClick();
            }
            else if (v == btn_bg)
            {
                onBackgroundsClick();
            }
            else if (v == btn_my_work)
            {
                onMyWorkClick();
            }
            else if (v == btn_ideas)
            {
                onIdeasClick();
            }
            else if (v == btn_gallery)
            {
                onGalleryClick();
            }
            else if (v == btn_rate)
            {
                onRateClick();
            }
            else if (v == btn_share)
            {
                onShareClick();
            }
            else if (v == btn_feedback)
            {
                onFeedbackClick();
            }
            else if (v == btn_setting)
            {
                onSettingsClick();
            }
            else if (v == img_video_ads)
            {
                // The video tile opens a confirmation dialog first. The ad is only loaded or shown
                // once the user picks the positive button.
                showVideoAdDialog();
            }
        }
    };
    /**
     * Set by initImageLoader, which onCreate calls before constructing MoreAppsAdapter, so the
     * adapter receives the loader instance rather than null.
     */
    ImageLoader imageLoader;
    /**
     * First step of the fetch path. Online, it asks for an FCM token. Offline, it falls back to
     * the cached response when one exists; otherwise it shows the connection settings dialog with
     * its last flag set to true. It runs from onCreate, from the one-time retry in
     * onFcmTokenResult and after a 222 activity result.
     */
    Runnable tokenCheckTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Drops any other queued copy of this task, so one scheduled run does not get followed
            // by a stale duplicate.
            handler.removeCallbacks(tokenCheckTask);
            Logger.logWarning(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getStringPref(getActivity(), AppConstants.fcmTokenKey, ""));
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                requestFcmToken();
            }
            else
            {
                // An empty stored response means nothing was ever cached, so there is no offline
                // home to show.
                if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0)
                {
                    loadHome();
                }
                else
                {
                    dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };
    /**
     * Stays false until a non-empty token arrives. The first failed attempt also sets it to true,
     * which limits token retries to one.
     */
    boolean tokenReceived = false;
    /**
     * Guards fetchAppData so the app-data request is issued at most once per activity instance,
     * even though onFcmTokenResult can run twice.
     */
    boolean appDataRequested = false;
    /**
     * Backing list for the more-apps row. loadHome refills it and onDestroy clears it together
     * with the adapter.
     */
    private final ArrayList<MoreAppData> moreAppsData = new ArrayList<>();

    /**
     * Asynchronous token request. The task result is delivered to onFcmTokenResult when it
     * completes, whether it succeeds or fails.
     */
    private void requestFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The content view and setActivity are set before anything else, because every later
        // helper call goes through getActivity() and findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setActivity(this);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        // Looper.myLooper() returns the looper of the thread running onCreate, which is the main
        // thread's looper.
        handler = new Handler(Looper.myLooper());
        // A launch carrying the notify_open extra is reported through trackAdStatus under the
        // Notification label before any other work starts.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open"))
        {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.logWarning(tag, "notify_open::" + notify_open);
            trackAdStatus("notify_open", "Notification");
        }
        initAds();
        // Runs before the freshness check further down. When it clears the cache it wipes
        // preferences, so the cached response and token are gone and the fetch path is taken.
        checkForClearCache();
        initImageLoader();
        btn_start = findViewById(R.id.img_lets_start);
        btn_bg = findViewById(R.id.img_backgrounds);
        btn_my_work = findViewById(R.id.img_my_work);
        btn_ideas = findViewById(R.id.img_my_ideas);
        btn_gallery = findViewById(R.id.img_my_gallery);
        btn_rate = findViewById(R.id.img_rate);
        btn_share = findViewById(R.id.img_share);
        btn_feedback = findViewById(R.id.img_feedback);
        btn_setting = findViewById(R.id.img_settings);
        img_video_ads = findViewById(R.id.img_video_ads);

        btn_start.setOnClickListener(buttonClickListener);
        btn_bg.setOnClickListener(buttonClickListener);
        btn_my_work.setOnClickListener(buttonClickListener);
        btn_ideas.setOnClickListener(buttonClickListener);
        btn_gallery.setOnClickListener(buttonClickListener);
        btn_rate.setOnClickListener(buttonClickListener);
        btn_share.setOnClickListener(buttonClickListener);
        btn_feedback.setOnClickListener(buttonClickListener);
        btn_setting.setOnClickListener(buttonClickListener);
        img_video_ads.setOnClickListener(buttonClickListener);

        list_more_apps = findViewById(R.id.list_more_apps);
        // A horizontal, non-reversed layout, so the more-apps entries scroll sideways in list
        // order.
        list_more_apps.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        list_more_apps.setAdapter(moreAppsAdapter);
        // Each more-app tap goes to openMoreApp, which checks the network before opening the
        // entry's package.
        moreAppsAdapter.setOnMoreAppClickListener(this::openMoreApp);

        TextView txt_privacy_policy = findViewById(R.id.txt_privacy_policy);
        try
        {
            String privacyPolicy = getString(R.string.privacy_policy);
            SpannableString content = new SpannableString(privacyPolicy);
            // The underline spans the whole string. If this block throws, the stack trace is
            // printed and the click listener below is still attached.
            content.setSpan(new UnderlineSpan(), 0, privacyPolicy.length(), 0);
            txt_privacy_policy.setText(content);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        txt_privacy_policy.setOnClickListener(this::openWebView);

        // The cache shortcut requires both a stored response and a stored FCM token. If either is
        // empty, the token check is queued instead.
        if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0 && AppUtils.getStringPref(getActivity(), AppConstants.fcmTokenKey, "").length() != 0)
        {
            String last_update_milis = AppUtils.getStringPref(getActivity(), "last_responce_update_date", "0");
            String current_update_milis = "" + System.currentTimeMillis();
            // Example: elapsedMillis of 1800000 with no stored interval compares against the
            // default 3600000 and reuses the cache. A value of 0 or less, or one at or above the
            // interval, re-runs the token check instead.
            long elapsedMillis = AppUtils.durationBetween(last_update_milis, current_update_milis);
            Logger.logWarning(tag, "last_update:" + last_update_milis);
            Logger.logWarning(tag, "current_update:" + current_update_milis);
            Logger.logWarning(tag, "hour_different:" + elapsedMillis);
            // Reuse the cached response while it is younger than the refresh interval
            if (elapsedMillis < AppUtils.getLongPref(getActivity(), "last_update_data_interval", 3600000L) && elapsedMillis > 0)
            {
                loadHome();
            }
            else
            {
                handler.removeCallbacks(tokenCheckTask);
                // Posting defers the token check until onCreate has returned. The removeCallbacks
                // call just before it keeps only one copy queued.
                handler.postDelayed(tokenCheckTask, 100);
            }
        }
        else
        {
            handler.removeCallbacks(tokenCheckTask);
            handler.postDelayed(tokenCheckTask, 100);
        }
    }

    /**
     * Shows or hides a blocking spinner. The first show builds a non-cancelable, untitled dialog
     * with a transparent window, the initializing message and a ProgressDrawable, and later shows
     * reuse it. Hiding cancels and hides the same instance. Failures are only logged, so a dialog
     * problem never interrupts the ad flow that calls this.
     */
    private void showProgress(boolean isShow) {
        try
        {
            if (isShow)
            {
                if (progressDialog == null)
                {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null)
                    {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.initializing_data));
                        ProgressBar customProgress = window.findViewById(R.id.custom_progress);
                        customProgress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Checking isShowing keeps repeated show calls from stacking the same dialog.
                if (!progressDialog.isShowing())
                {
                    progressDialog.show();
                }
            }
            else
            {
                if (progressDialog != null)
                {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        }
        catch (Exception ex)
        {
            try
            {
                Logger.logException(ex);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * Closes the tracked dialog if it is showing, cancels it and drops the reference. A second
     * call is then a no-op, and onDestroy can call it safely.
     */
    private void dismissAlertDialog() {
        try
        {
            if (alertDialog != null)
            {
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Shows the loaded rewarded ad and does nothing when none is held. The full-screen callback is
     * attached just before show. The reward itself is handled in onRewardEarned. Dismissal and
     * show failure both clear the ad, so the next tap on Watch goes through loadRewardedAd again.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) {
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared first so isRewardedAdReady reports false from now on and the used ad is
                // never shown twice.
                rewardedAd = null;
                showProgress(false);
                Logger.logWarning(tag, "onRewardedVideoAdClosed");
                if (rewardedAd != null){
                    rewardedAd = null;
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Show failure gets the same handling as a load failure: the ad is dropped, the
                // event is tracked, the user is told no video is available, and the tile
                // visibility is recomputed.
                rewardedAd = null;
                showProgress(false);
                Logger.logWarning(tag, "onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
                trackAdEvent("ADM", "Rewarded Video " + adError.getMessage());
                dialogs.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc));
                AdHelper.resetRewardedAd(getActivity());
                updateVideoAdButton();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                trackAdEvent("ADM", "REWARDED VIDEO IMPRESSION");
            }
        });

        // Now we display the ad
        rewardedAd.show(getActivity(), rewardItem -> onRewardEarned(rewardItem));
    }

    /**
     * Takes the library's singleton ImageLoader. An exception is only logged, which would leave
     * the field null.
     */
    private void initImageLoader() {
        try
        {
            imageLoader = ImageLoader.getInstance();
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Ideas screen. Its result arrives under AppConstants.requestCodeLarge and is treated as a
     * crop/image path pair.
     */
    private void openIdeas() {
        startActivityForResult(new Intent(getActivity(), IdeasActivity.class), AppConstants.requestCodeLarge);
    }

    /**
     * Editor launch from an image. Both extras are passed, and request code 9824 makes its return
     * call checkProcessAd(false).
     */
    private void openMainWithImage(String image_path, String cropped_path) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("image_path", image_path);
        intent.putExtra("crop_path", cropped_path);
        startActivityForResult(intent, 9824);
    }

    /**
     * Editor launch from a text path. It shares request code 9824 with the image launch, so both
     * kinds of return are handled the same way.
     */
    private void openMainWithText(String shayari_path) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("text_path", shayari_path);
        startActivityForResult(intent, 9824);
    }

    /**
     * Logs only the adapter names in the status map, not their individual states.
     */
    private void logInitStatus(InitializationStatus initializationStatus) {
        final String status = initializationStatus.getAdapterStatusMap().keySet().toString();
        Logger.logWarning(tag, "initializationStatus:" + status);
    }

    /**
     * Background gallery. Its result (315) carries either a single gallery path or a crop/image
     * pair.
     */
    private void openShayariGallery() {
        startActivityForResult(new Intent(getActivity(), ShayariGalleryActivity.class), 315);
    }

    /**
     * Album screen. Its return under AppConstants.requestCodeMedium only triggers
     * checkProcessAd(false).
     */
    private void openAlbum() {
        startActivityForResult(new Intent(getActivity(), AlbumActivity.class), AppConstants.requestCodeMedium);
    }

    /**
     * Request code 108 has no branch in onActivityResult, so returning from settings does nothing
     * here. The privacy-policy web view uses the same code.
     */
    private void openSettings() {
        startActivityForResult(new Intent(getActivity(), SettingActivity.class), 108);
    }

    /**
     * is_select is false for this launch. A RESULT_OK result with a non-empty shayari_path goes on
     * to the editor.
     */
    private void openShayari() {
        Intent intent = new Intent(getActivity(), ShayariActivity.class);
        intent.putExtra("is_select", false);
        startActivityForResult(intent, 888);
    }

    /**
     * A null entry is ignored. Offline, the settings dialog is shown with its last flag false,
     * unlike the startup case, which passes true.
     */
    private void openMoreApp(MoreAppData data) {
        if (data != null)
        {
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                ShareUtils.openApp(getActivity(), data.package_name);
            }
            else
            {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        }
    }

    /**
     * The View parameter only matches the click-listener signature. The URL comes from
     * ShareUtils.getPrivacyPolicyUrl.
     */
    private void openWebView(View view) {
        try
        {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("web_url", ShareUtils.getPrivacyPolicyUrl(getActivity()));
            startActivityForResult(intent, 108);
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Dialog button handler. It dismisses the dialog first, then opens the store page for this
     * app's own package name.
     */
    private void openPlayStoreRate(DialogInterface dialog, int which) {
        try
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            ShareUtils.openPlayStore(getActivity(), getPackageName());
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Every editor launch after cropping is routed through processDirectAd with the same argument
     * 2 that the tiles use.
     */
    private void openCropped(String image_path, String cropped_path) {
        processDirectAd(() -> openMainWithImage(image_path, cropped_path), 2);
    }

    private void openShayariPath(String shayari_path) {
        processDirectAd(() -> openMainWithText(shayari_path), 2);
    }

    /**
     * Handles the token result. A non-empty token is saved and marks tokenReceived. Otherwise one
     * retry of tokenCheckTask is queued after 2000 ms. Either way the first call issues
     * fetchAppData with whatever token is stored, which may be empty. Example: the first attempt
     * fails on a fresh install, so the fetch goes out with an empty token and the retry later only
     * updates the stored token.
     */
    private void onFcmTokenResult(Task<String> task) {
        // getResult is read only after isSuccessful, because reading the result of a failed task
        // throws.
        if (!task.isSuccessful())
        {
            if (task.getException() != null)
            {
                task.getException().printStackTrace();
            }
            Logger.logWarning(tag, "getInstanceId failed");
        }
        else if (task.getResult() != null)
        {
            final String token = task.getResult();
            if (token.length() != 0)
            {
                AppUtils.saveStringPref(getActivity(), AppConstants.fcmTokenKey, token);
                Logger.logWarning(tag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getStringPref(getActivity(), AppConstants.fcmTokenKey, ""));

                tokenReceived = true;
            }
        }

        try
        {
            if (!tokenReceived)
            {
                // Retry once after a delay before giving up on the token
                Log.e(tag, "RegID not find.");
                // Set before the retry is posted, so the retry's own failure takes the "completed"
                // branch and no third attempt is made.
                tokenReceived = true;
                handler.removeCallbacks(tokenCheckTask);
                handler.postDelayed(tokenCheckTask, 2000);
            }
            else
            {
                Log.e(tag, "RegID try completed.");
            }

            // The second pass through here (the retry) skips this block, so the app data is
            // requested only once.
            if (!appDataRequested)
            {
                appDataRequested = true;
                fetchAppData(AppUtils.getStringPref(getActivity(), AppConstants.fcmTokenKey, ""));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * If an ad is already loaded and not loading, it is shown at once. Otherwise loadRewardedAd
     * starts a load, and that load's success callback shows the ad.
     */
    private void onWatchVideoClicked(DialogInterface dialog, int which) {
        try
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            if (isRewardedAdReady())
            {
                showRewardedAd();
            }
            else
            {
                loadRewardedAd();
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Credits a watched video by adding the configured interval to the running temp value and
     * recording the current time. Example: temp 0 with interval 600000 becomes 600000, so the next
     * video dialog shows (600000 + 600000) / 60000 = 20 minutes.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        Logger.logWarning(tag, " onRewardedVideo! getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
        showProgress(false);
        trackAdEvent("ADM", "REWARDED VIDEO ADD CLICKED");
        long rewarded_video_ad_impressions_interval_temp = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L);
        long rewarded_video_ad_impressions_interval = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
        long last_updated_in_millis = rewarded_video_ad_impressions_interval_temp + rewarded_video_ad_impressions_interval;
        AppUtils.saveLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", last_updated_in_millis);
        AppUtils.saveLongPref(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
    }

    /**
     * Wipes local state. When isClearAll is true, preferences are cleared first. Then the
     * Directory subtree under the files dir is deleted, favourites are cleared, and the image
     * loader's memory and disk caches are emptied. Each step's exception is logged without
     * stopping the ones before it.
     */
    private void clearCache(boolean isClearAll) {
        try
        {
            Logger.logWarning(tag, "checkForClearCache onClickClearCache Call");
            if (isClearAll)
            {
                AppUtils.clearPreferences(getActivity());
            }
            try
            {
                String path = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Directory";
                File file = new File(path);
                Logger.logWarning(tag, "dest: " + file.getAbsolutePath());
                // A failure inside this delete is caught separately, so favourites and image
                // caches are still cleared.
                deleteRecursive(file);
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
            FavouritesStore store = new FavouritesStore(getActivity());
            store.clearAll();
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader != null)
            {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                imageLoader.clearDiscCache();
                // Written after any preference wipe, so this date survives a full clear and later
                // day counts in checkForClearCache start from today.
                AppUtils.saveStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Settings, like most tiles, goes through processDirectAd with argument 2 instead of launching
     * directly.
     */
    public void onSettingsClick() {
        processDirectAd(this::openSettings, 2);
    }

    /**
     * Sharing needs the network. Offline, the connection settings dialog is shown with its last
     * flag false.
     */
    public void onShareClick() {
        try
        {
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                ShareUtils.shareApp(getActivity(), "");
            }
            else
            {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    public void onShayariClick() {
        processDirectAd(this::openShayari, 2);
    }

    /**
     * Builds the home screen from stored data. It applies ad, app and meta settings through
     * AdHelper, may force add_data to 0, shows an update notice when asked, refills the more-apps
     * row, then sets the video tile, the app-open ad and the native-or-banner choice. It can run
     * from the cache shortcut, the offline fallback or a fresh response.
     */
    public void loadHome() {
        try
        {
            AdHelper.loadAdSettings(getActivity());
            AdHelper.loadAppSettings(getActivity());
            AdHelper.loadMetaSettings(getActivity());
            // This log line calls checkInstallerStore, and the branch below may call it again. Its
            // tracking runs only once because the Install Store preference is checked first.
            Logger.logWarning(tag, "verifyInstallerId:" + checkInstallerStore(getActivity()));
            // add_data becomes 0 in two cases. With installer verification on, an installer
            // outside the accepted list sets it. Otherwise, check_for_google_ad combined with
            // checkGooglePlayServices() returning true sets it, and that method returns true when
            // services are unavailable. In every other case add_data keeps its stored value.
            if (AppUtils.getBooleanPref(getActivity(), "check_for_verify_installer_id", false))
            {
                if (!checkInstallerStore(getActivity()))
                {
                    AppUtils.saveIntPref(getActivity(), "add_data", 0);
                }
                else
                {
                    if (AppUtils.getBooleanPref(getActivity(), "check_for_google_ad", false) && checkGooglePlayServices())
                    {
                        AppUtils.saveIntPref(getActivity(), "add_data", 0);
                    }
                }
            }
            else
            {
                if (AppUtils.getBooleanPref(getActivity(), "check_for_google_ad", false) && checkGooglePlayServices())
                {
                    AppUtils.saveIntPref(getActivity(), "add_data", 0);
                }
            }
            Logger.logWarning(tag, "add_data:" + AppUtils.getIntPref(getActivity(), "add_data", 0));
            if (AdHelper.shouldShowNotice(getActivity()))
            {
                dialogs.showUpdateDialog(getActivity());
            }
            // Clearing first keeps repeated loadHome calls from duplicating the more-apps entries.
            moreAppsData.clear();
            moreAppsData.addAll(AdHelper.getMoreApps(getActivity()));
            moreAppsAdapter.setApps(moreAppsData);
            updateVideoAdButton();
            showAppOpenAd();
            try
            {
                // Pick the ad layout by the space left for it once the layout is measured
                FrameLayout layAddDisplay = findViewById(R.id.lay_add_display);
                // The container has no height until layout, so the choice waits for the first
                // global layout and the listener then removes itself. A height above dpToPx(330)
                // gets a native ad; an equal or smaller height gets a banner.
                layAddDisplay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        layAddDisplay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int height = layAddDisplay.getHeight();
                        Logger.logWarning(tag, "Height img_frm: " + height);
                        Logger.logWarning(tag, "Height img_frm: " + AppUtils.dpToPx(330));
                        if (height > AppUtils.dpToPx(330))
                        {
                            processNativeAd();
                        }
                        else
                        {
                            processBannerAd();
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // If the container lookup or listener setup throws, a banner is requested instead
                // so the screen still gets an ad.
                processBannerAd();
            }
            // Called with true here at startup. The activity-result paths call it with false.
            checkProcessAd(true);
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Rate dialog with the app name formatted into both strings. It is non-cancelable, so only the
     * two buttons close it. Button colours are set after show() because AlertDialog.getButton
     * returns null until the dialog is shown.
     */
    public void showRateDialog() {
        try
        {
            dismissAlertDialog();
            String title = String.format(getString(R.string.title_rate_us), "" + getString(R.string.app_name));
            String message = String.format(getString(R.string.msg_rate_us_desc), "" + getString(R.string.app_name));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.btn_rate_us, this::openPlayStoreRate);

            builder.setNegativeButton(R.string.btn_remind_later, (dialog, which) ->
            {
                if (dialog != null)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception ex)
                    {
                        Logger.logException(ex);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Confirmation dialog for a rewarded video. The wait shown is the stored temp plus the
     * configured interval, in whole minutes: 900000 + 300000 ms gives 20. The message string is
     * parsed as HTML. The dialog is cancelable, and its colours are set after show for the same
     * reason as the rate dialog.
     */
    public void showVideoAdDialog() {
        try
        {
            dismissAlertDialog();
            long rewarded_video_ad_impressions_interval_temp = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L);
            long rewarded_video_ad_impressions_interval = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
            long last_updated_in_millis = rewarded_video_ad_impressions_interval_temp + rewarded_video_ad_impressions_interval;
            long last_updated_in_minutes = TimeUnit.MILLISECONDS.toMinutes(last_updated_in_millis);
            String message = String.format(getString(R.string.msg_view_video_desc), "" + last_updated_in_minutes);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(message));
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.btn_watch_now, this::onWatchVideoClicked);
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) ->
            {
                if (dialog != null)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception ex)
                    {
                        Logger.logException(ex);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it to a new file from
     * AppUtils.createImageFile and asks AppUtils to scan it into media. It returns the absolute
     * path, or an empty string on IOException, which leads openCropper to the not-in-memory toast.
     */
    public String saveBitmap(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try
        {
            File f = AppUtils.createImageFile(getActivity());
            try (FileOutputStream fo = new FileOutputStream(f))
            {
                fo.write(bytes.toByteArray());
                AppUtils.scanMediaFile(getActivity(), f);
            }
            Logger.logInfo(tag, "File Saved::--->" + f.getAbsolutePath());
            return f.getAbsolutePath();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Clears cached data on the first launch of each version code, when the per-version flag is
     * missing and defaults to true. It also clears when more days have passed since
     * last_user_update than clear_data_count, which defaults to 2. Example: a 3-day gap exceeds 2
     * and clears; a 2-day gap does not.
     */
    public void checkForClearCache() {
        String userId = AppUtils.getDeviceId(getActivity());
        Logger.logWarning(tag, "checkForClearCache userId:" + userId);
        if (AppUtils.getBooleanPref(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), true))
        {
            Logger.logWarning(tag, "checkForClearCache checkForUpdate");
            Logger.logWarning(tag, AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()) + " checkForUpdate if:" + AppUtils.getBooleanPref(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false));
            clearCache(true);

            if (userId != null && userId.length() != 0)
            {
                // Re-saved after the preference wipe in clearCache(true), so the device id
                // survives a full clear.
                AppUtils.saveStringPref(getActivity(), "device_id", userId);
            }
            // Written false after clearing, so later launches of the same version take the
            // day-count branch.
            AppUtils.saveBooleanPref(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false);
        }
        else
        {
            Logger.logWarning(tag, AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()) + " checkForUpdate else:" + AppUtils.getBooleanPref(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false));
            // A missing last_user_update falls back to the stored default date, which makes the
            // first day count large enough to clear.
            String last_update = AppUtils.getStringPref(getActivity(), "last_user_update", "01-01-2016");
            String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
            Logger.logWarning(tag, "checkForClearCache last_update:" + last_update);
            Logger.logWarning(tag, "checkForClearCache current_update:" + current_update);
            Logger.logWarning(tag, "checkForClearCache day_different:" + day_different);
            Logger.logWarning(tag, "checkForClearCache clear_data_count:" + AppUtils.getIntPref(getActivity(), "clear_data_count", 2));
            if (day_different > AppUtils.getIntPref(getActivity(), "clear_data_count", 2))
            {
                clearCache(true);
                if (userId != null && userId.length() != 0)
                {
                    AppUtils.saveStringPref(getActivity(), "device_id", userId);
                }
                AppUtils.saveBooleanPref(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false);
            }
        }
    }

    /**
     * Starts the app-open ad only when online, add_data is 4, check_google_app_open_ad is set and
     * the configured ad id is non-empty. It hands off to MyApplication.setupAppOpenAd; if the cast
     * or the setup throws, only the stack trace is printed.
     */
    public void showAppOpenAd() {
        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getIntPref(getActivity(), "add_data", 0) == 4)
        {
            if (AppUtils.getBooleanPref(getActivity(), "check_google_app_open_ad", false))
            {
                AdConfig config = new AdConfig();
                String ad_id = config.getAppOpenAdId(getActivity());
                if (ad_id.length() != 0)
                {
                    try
                    {
                        ((MyApplication) getActivity().getApplicationContext()).setupAppOpenAd();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Depth-first delete. Children go first, and it stops at the first child that fails, returning
     * false and leaving the rest. A path that does not exist is not a directory, and its delete
     * returns false. A null child listing skips straight to deleting the directory itself.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
        {
            String[] children = fileOrDirectory.list();
            if (children != null)
            {
                for (String child : children)
                {
                    Logger.logWarning(tag, "child: " + child);
                    boolean status = deleteRecursive(new File(fileOrDirectory, child));
                    Logger.logWarning(tag, "delete: " + status);
                    if (!status)
                    {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * The video tile is visible only when all four conditions hold: online, add_data equal to 4,
     * check_google_rewarded_video_ad set and a non-empty rewarded ad id. Any other combination
     * hides it with GONE.
     */
    public void updateVideoAdButton() {
        if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getIntPref(getActivity(), "add_data", 0) == 4)
        {
            if (AppUtils.getBooleanPref(getActivity(), "check_google_rewarded_video_ad", false))
            {
                AdConfig config = new AdConfig();
                String ad_id = config.getRewardedAdId(getActivity());
                if (ad_id.length() != 0)
                {
                    img_video_ads.setVisibility(View.VISIBLE);
                }
                else
                {
                    img_video_ads.setVisibility(View.GONE);
                }
            }
            else
            {
                img_video_ads.setVisibility(View.GONE);
            }
        }
        else
        {
            img_video_ads.setVisibility(View.GONE);
        }
    }

    public void initAds() {
        // Caps the maximum ad content rating at T on a copy of the current global request
        // configuration, then initializes the Mobile Ads SDK with logInitStatus as the callback.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build());
        MobileAds.initialize(getActivity(), this::logInitStatus);
    }

    /**
     * Returns true only when the installer package is one of the two listed names. If the lookup
     * throws, it also returns true. The first call ever reports the install source once through
     * trackAdStatus, using one of three labels: accepted store, other store by name, or Unknown
     * when the installer is null. The Install Store flag blocks later reports.
     */
    public boolean checkInstallerStore(Context context) {
        try
        {
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            if (installer != null && validInstallers.contains(installer))
            {
                if (!AppUtils.getBooleanPref(getActivity(), "Install Store", false))
                {
                    AppUtils.saveBooleanPref(getActivity(), "Install Store", true);
                    trackAdStatus("Install From Play Store", installer);
                }
            }
            else if (installer != null)
            {
                if (!AppUtils.getBooleanPref(getActivity(), "Install Store", false))
                {
                    AppUtils.saveBooleanPref(getActivity(), "Install Store", true);
                    trackAdStatus("Install From Other Store", installer);
                }
            }
            else
            {
                if (!AppUtils.getBooleanPref(getActivity(), "Install Store", false))
                {
                    AppUtils.saveBooleanPref(getActivity(), "Install Store", true);
                    trackAdStatus("Install From Other Store", "Unknown");
                }
            }

            if (installer != null && validInstallers.contains(installer))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
        return true;
    }

    /**
     * Returns true when Google Play services are not available and false when they are or when the
     * check throws. loadHome relies on true to force add_data to 0. The availability result is
     * reported once, guarded by the Install GP preference.
     */
    public boolean checkGooglePlayServices() {
        try
        {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
            if (result != ConnectionResult.SUCCESS)
            {
                Logger.logWarning(tag, "GoogleApiAvailability:Fail");
                if (!AppUtils.getBooleanPref(getActivity(), "Install GP", false))
                {
                    AppUtils.saveBooleanPref(getActivity(), "Install GP", true);
                    trackAdStatus("Install GP", "Not Available");
                }
                return true;
            }
            else
            {
                Logger.logWarning(tag, "GoogleApiAvailability:Success");
                if (!AppUtils.getBooleanPref(getActivity(), "Install GP", false))
                {
                    AppUtils.saveBooleanPref(getActivity(), "Install GP", true);
                    trackAdStatus("Install GP", "Available");
                }
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires a held ad and no load in progress. loadRewardedAd clears the loading flag before it
     * calls this.
     */
    public boolean isRewardedAdReady() {
        return rewardedAd != null && !rewardedLoading;
    }

    /**
     * Sends the saved file's path as the image_uri extra to CropActivity under request 393. A null
     * or missing file only shows a toast, which is how failed decodes and saves surface to the
     * user.
     */
    public void openCropper() {
        if (imageFile != null && imageFile.exists())
        {
            String filePath = imageFile.getAbsolutePath();
            Logger.logWarning(tag, "file_path::" + filePath);
            Intent intent = new Intent(getActivity(), CropActivity.class);
            intent.putExtra("image_uri", filePath);
            startActivityForResult(intent, 393);
        }
        else
        {
            dialogs.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    public void pickImageFromGallery() {
        try
        {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(galleryIntent, 292);
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    public void onIdeasClick() {
        processDirectAd(this::openIdeas, 2);
    }

    /**
     * Posts the app-data request when online. Earlier requests for this context are cancelled and
     * a fresh client is built; its constructor takes the fix-NoHttpResponse flag false, HTTP port
     * 80 and HTTPS port 443. Offline, a dialog appears only when nothing is cached; with a cache,
     * nothing happens here.
     */
    public void fetchAppData(String fcm_token) {
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            try
            {
                RequestParams params = ApiClient.getRequestParams(getActivity());
                if (httpClient != null)
                {
                    httpClient.cancelRequests(getActivity(), true);
                }
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), httpClient);
                httpClient.post(getActivity(), ApiClient.getAppDataUrl(), params, new UpdateAppDataHandler(fcm_token));
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
        }
        else
        {
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() == 0)
            {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Response handler for the app-data request. It keeps the token it was created with, so the
     * saved freshness timestamp reflects whether that request carried a token.
     */
    private class UpdateAppDataHandler extends AsyncHttpResponseHandler {
        private final String token;

        UpdateAppDataHandler(String fcm_token) {
            this.token = fcm_token;
        }

        /**
         * Falls back to the cached response when there is one. With no cache, nothing further runs
         * and the home screen is not built.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Logger.logWarning(tag, "error:" + error.getMessage());
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0)
            {
                loadHome();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Decodes the body with the charset named by lbl_utf8 and parses it with Gson into
         * ResponseApp. Only statuscode 1 is accepted. A null parse or any other status does
         * nothing, without falling back to the cache.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try
            {
                String json = new String(response, getString(R.string.lbl_utf8));
                if (json.length() > 0)
                {
                    Logger.logWarning(tag, "UpdateAppData length:" + json.length());
                    Logger.logWarning(tag, "UpdateAppData response:" + json);
                    Type type = new TypeToken<ResponseApp>()
                    {
                    }.getType();
                    Gson parser = new Gson();
                    ResponseApp appData = parser.fromJson(json, type);
                    if (appData != null && appData.statuscode == 1)
                    {
                        // The update time is stored only for a request that carried a token. Since
                        // onCreate's shortcut also needs a stored token, a tokenless response
                        // never counts as fresh.
                        if (this.token != null && this.token.length() != 0)
                        {
                            Log.e(tag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.saveStringPref(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                        }
                        else
                        {
                            Log.e(tag, "UpdateAppData Try Complete Without Fcm Token");
                        }
                        // The response is stored before loadHome, so this copy is the one later
                        // cached launches and offline fallbacks use.
                        AppUtils.saveStringPref(getActivity(), "last_responce_data", json);
                        loadHome();
                        String last_update = AppUtils.getStringPref(getActivity(), "last_user_update", "01-01-2016");
                        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                        int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
                        Logger.logWarning(tag, "checkForClearCache last_update:" + last_update);
                        Logger.logWarning(tag, "checkForClearCache current_update:" + current_update);
                        Logger.logWarning(tag, "checkForClearCache day_different:" + day_different);
                        Logger.logWarning(tag, "checkForClearCache clear_data_count:" + AppUtils.getIntPref(getActivity(), "clear_data_count", 2));
                        // This check uses >= where checkForClearCache uses >. Example: with the
                        // default of 2, a 2-day gap clears here. clearCache(false) keeps
                        // preferences, so the response just saved survives.
                        if (day_different >= AppUtils.getIntPref(getActivity(), "clear_data_count", 2))
                        {
                            clearCache(false);
                            AppUtils.saveBooleanPref(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false);
                        }
                    }
                }
                else
                {
                    // An empty body is treated like a failure and falls back to the cache when one
                    // exists.
                    if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0)
                    {
                        loadHome();
                    }
                }
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the editor (9824) or the album only calls checkProcessAd(false).
        if (requestCode == 9824 || requestCode == AppConstants.requestCodeMedium)
        {
            checkProcessAd(false);
        }
        else if (requestCode == 222)
        {
            // A 222 result restarts the startup sequence by re-queuing the token check after one
            // second.
            handler.removeCallbacks(tokenCheckTask);
            handler.postDelayed(tokenCheckTask, 1000);
        }
        else if (requestCode == 888)
        {
            // Shayari screen. RESULT_OK with a non-empty shayari_path goes on to the editor; a
            // cancelled result calls checkProcessAd(false).
            if (resultCode == RESULT_OK)
            {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path"))
                {
                    String shayari_path = data.getStringExtra("shayari_path");
                    if (shayari_path != null && shayari_path.length() != 0)
                    {
                        try
                        {
                            Logger.logWarning(tag, "shayari_path:" + shayari_path);
                            openShayariPath(shayari_path);
                        }
                        catch (Exception ex)
                        {
                            Logger.logException(ex);
                        }
                    }
                }
            }
            else
            {
                checkProcessAd(false);
            }
        }
        else if (requestCode == 292)
        {
            if (resultCode == RESULT_OK)
            {
                // Reset before decoding. A failed open, a null bitmap or a failed save all leave a
                // missing or empty file, and openCropper then shows its toast. openCropper runs
                // even when the result carries no data.
                imageFile = null;
                if (data != null && data.getData() != null)
                {
                    Uri selectedImageURI = data.getData();
                    try (InputStream input = getContentResolver().openInputStream(selectedImageURI))
                    {
                        Bitmap bitmap;
                        bitmap = BitmapFactory.decodeStream(input);
                        String filePath = bitmap != null ? saveBitmap(bitmap) : "";
                        imageFile = new File(filePath);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                openCropper();
            }
            else
            {
                checkProcessAd(false);
            }
        }
        else if (requestCode == 393)
        {
            if (resultCode == RESULT_OK)
            {
                // Both extras must be present and non-empty before the cropped pair goes on to the
                // editor.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path"))
                {
                    String croppedFilePath = data.getStringExtra("crop_path");
                    String imageFilePath = data.getStringExtra("image_path");
                    if (croppedFilePath != null && croppedFilePath.length() != 0 && imageFilePath != null && imageFilePath.length() != 0)
                    {
                        Logger.logWarning(tag, "crop_path::" + croppedFilePath);
                        Logger.logWarning(tag, "image_path::" + imageFilePath);
                        try
                        {
                            openCropped(imageFilePath, croppedFilePath);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                checkProcessAd(false);
            }
        }
        else if (requestCode == AppConstants.requestCodeLarge)
        {
            if (resultCode == RESULT_OK)
            {
                // Ideas results use the same crop/image pair handling as the crop screen.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path"))
                {
                    String croppedFilePath = data.getStringExtra("crop_path");
                    String imageFilePath = data.getStringExtra("image_path");
                    if (croppedFilePath != null && croppedFilePath.length() != 0 && imageFilePath != null && imageFilePath.length() != 0)
                    {
                        Logger.logWarning(tag, "crop_path::" + croppedFilePath);
                        Logger.logWarning(tag, "image_path::" + imageFilePath);
                        try
                        {
                            openCropped(imageFilePath, croppedFilePath);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                checkProcessAd(false);
            }
        }
        else if (requestCode == 315)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null && data.getExtras() != null)
                {
                    // A gallery background path is passed as both the image and the crop path.
                    // Otherwise the result is handled as a crop/image pair.
                    if (data.getExtras().containsKey("shayari_gallery_path"))
                    {
                        String default_shayari_gallery_path = data.getStringExtra("shayari_gallery_path");
                        if (default_shayari_gallery_path != null && default_shayari_gallery_path.length() != 0)
                        {
                            Logger.logWarning(tag, "default_shayari_gallery::" + default_shayari_gallery_path);
                            openCropped(default_shayari_gallery_path, default_shayari_gallery_path);
                        }
                    }
                    else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path"))
                    {
                        String croppedFilePath = data.getStringExtra("crop_path");
                        String imageFilePath = data.getStringExtra("image_path");
                        if (croppedFilePath != null && croppedFilePath.length() != 0 && imageFilePath != null && imageFilePath.length() != 0)
                        {
                            Logger.logWarning(tag, "crop_path::" + croppedFilePath);
                            Logger.logWarning(tag, "image_path::" + imageFilePath);

                            openCropped(imageFilePath, croppedFilePath);
                        }
                    }
                }
            }
            else
            {
                checkProcessAd(false);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Exit needs two presses. The first calls BusyGuard.lockFor(3000L) and shows the exit
        // toast; a press while BusyGuard.isBusy() returns true sets RESULT_OK and leaves.
        if (BusyGuard.isBusy())
        {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
        else
        {
            BusyGuard.lockFor(3000L);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Removing the pending token check keeps it from running against a destroyed activity.
            handler.removeCallbacks(tokenCheckTask);
            dismissAlertDialog();
            if (rewardedAd != null)
            {
                rewardedAd = null;
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
        try
        {
            // The list and adapter are cleared and the adapter is detached before super.onDestroy,
            // so the RecyclerView keeps no entries.
            moreAppsData.clear();
            moreAppsAdapter.clear();
            list_more_apps.removeAllViewsInLayout();
            list_more_apps.setAdapter(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Starts a load only when no ad is held. While loading, the spinner is shown and
     * rewardedLoading is set. On success the ad is shown at once. On failure the user gets the
     * no-video message, AdHelper.resetRewardedAd runs and the tile is recomputed, which may hide
     * it.
     */
    public void loadRewardedAd() {
        if (rewardedAd == null)
        {
            rewardedLoading = true;
            showProgress(true);
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(getActivity(), new AdConfig().getRewardedAdId(getActivity()), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    rewardedLoading = false;
                    showProgress(false);
                    Logger.logWarning(tag, "onRewardedVideoAdLoaded");
                    if (isRewardedAdReady())
                    {
                        showRewardedAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    rewardedAd = null;
                    rewardedLoading = false;
                    showProgress(false);
                    Logger.logWarning(tag, "onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
                    trackAdEvent("ADM", "Rewarded Video " + adError.getMessage());
                    dialogs.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc));
                    AdHelper.resetRewardedAd(getActivity());
                    updateVideoAdButton();
                }
            });
        }
    }

    /**
     * Opens the background gallery through processDirectAd only when the stored meta_data parses
     * and has a non-empty background category list. An empty preference, a null parse or an empty
     * list all fall back to the system image picker.
     */
    public void onBackgroundsClick() {
        if (AppUtils.getStringPref(getActivity(), "meta_data", "").length() != 0)
        {
            String last_meta_data = AppUtils.getStringPref(getActivity(), "meta_data", "");
            Logger.logWarning(tag, "meta_data:" + last_meta_data);
            Type type = new TypeToken<MetaDataCategory>()
            {
            }.getType();
            Gson parser = new Gson();
            MetaDataCategory metaDataCategory = parser.fromJson(last_meta_data, type);
            if (metaDataCategory != null)
            {
                if (metaDataCategory.shayariBackgroundCategoryDataArrayList != null && !metaDataCategory.shayariBackgroundCategoryDataArrayList.isEmpty())
                {
                    processDirectAd(this::openShayariGallery, 2);
                }
                else
                {
                    pickImageFromGallery();
                }
            }
            else
            {
                pickImageFromGallery();
            }
        }
        else
        {
            pickImageFromGallery();
        }
    }

    /**
     * Feedback needs the network. Offline, the settings dialog is shown instead.
     */
    public void onFeedbackClick() {
        try
        {
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                ShareUtils.sendFeedback(getActivity());
            }
            else
            {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

    /**
     * The gallery tile goes straight to the picker, without processDirectAd.
     */
    public void onGalleryClick() {
        pickImageFromGallery();
    }

    /**
     * The My Work tile opens the album through processDirectAd with argument 2.
     */
    public void onMyWorkClick() {
        processDirectAd(this::openAlbum, 2);
    }

    /**
     * Rating needs the network. Online, showRateDialog replaces any open dialog.
     */
    public void onRateClick() {
        try
        {
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                showRateDialog();
            }
            else
            {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }

}
