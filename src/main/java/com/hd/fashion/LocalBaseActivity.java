/*
 * Places a banner or a native ad into the one FrameLayout with id ad_view_container, and preloads
 * and later shows an interstitial. The process methods check each format against network
 * availability, the "add_data" preference being 4 and several AdHelper checks. Any check that
 * fails ends in hideAdContainer, which empties and collapses the container. A banner is built only
 * after the container's next layout pass, so its adaptive width can be measured. A native ad is
 * inflated into the container when its loader delivers it. Interstitials take two steps:
 * checkProcessAd preloads one into interstitialAd, and processDirectAd later shows it or calls the
 * caller's AdCallback.onClosed at once.
 */
package com.hd.fashion;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.config.AdConfig;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.util.AdCallback;
import com.syteria.name.photo.editor.util.AdHelper;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class LocalBaseActivity extends AppCompatActivity {
    private static final String LOG_TAG = "LocalBaseActivity";

    /**
     * Banner and native ads share this host view. Methods that need it look it up from
     * R.id.ad_view_container on first use, and onDestroy sets it back to null.
     */
    private FrameLayout adContainer;
    public AppUpdateDialogs dialogs = new AppUpdateDialogs();
    /**
     * Held weakly, so this class does not keep the given activity alive. It stays null until
     * setActivity runs, so every method that goes through getActivity needs setActivity to have
     * been called first.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Preloaded interstitial. It is non-null only from a successful load until the ad is dismissed
     * or fails to show, and processDirectAd treats non-null as "ready to show".
     */
    private InterstitialAd interstitialAd;
    /**
     * Native ad currently attached. It is kept so it can be destroyed when a newer one replaces
     * it, when a native load fails, or in onDestroy.
     */
    private NativeAd nativeAd;
    /**
     * Current banner view. Each loadGoogleBannerAd call replaces it, and onPause and onResume
     * forward the activity lifecycle to it.
     */
    private AdView bannerAd;
    /**
     * Callback from the latest processDirectAd call that found an interstitial ready. It receives
     * onClosed when that interstitial is dismissed or fails to show.
     */
    private AdCallback directAdCallback;

    /**
     * Throws NullPointerException if setActivity has not run yet, and returns null once the
     * referenced activity has been garbage collected.
     */
    public AppCompatActivity getActivity() {
        return activityRef.get();
    }

    public void setActivity(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Works out the banner width in dp, which the adaptive banner size call takes, by dividing a
     * pixel width by the screen density. It uses the container's measured width when there is one,
     * or else the full display width. Example: a 1080 px container at density 2.75 gives 1080 /
     * 2.75 = 392.7, truncated to 392 dp.
     */
    private AdSize buildAdaptiveBannerSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels;
        if (adContainer != null) {
            adWidthPixels = adContainer.getWidth();
        } else {
            adWidthPixels = 0;
        }

        // A container that has not been laid out yet reports width 0, so the display width in
        // pixels is used in its place.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The int cast truncates toward zero, so the requested width never exceeds the space
        // measured.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Prepares the container for a banner: it clears it, makes it visible, reserves a minimum
     * height and then defers loadGoogleBannerAd. Deferring the load lets buildAdaptiveBannerSize
     * read the container's real width instead of 0.
     */
    private void showBannerAdContainer() {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            // The device check sits in its own try, so a failure here is only logged and the
            // banner setup goes on.
            boolean isNexus = false;
            boolean isLollipop = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);
            if (Build.MODEL.toLowerCase().contains("nexus")) {
                isNexus = true;
            }
            if (isLollipop || isNexus) {
                // software layer on API 21 and Nexus devices to avoid rendering problems
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 50 dp to pixels for the minimum height; at density 3.0 this is 50 × 3.0 = 150
        // px.
        int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, metrics);
        adContainer.setMinimumHeight(pixelHeight);
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

        try {
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so each showBannerAdContainer call
                    // triggers exactly one banner load rather than one per later layout pass.
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadGoogleBannerAd();
                }
            });
        } catch (Exception e) {
            // If the listener cannot be registered, posting to the view's message queue still runs
            // the load after the current UI work.
            e.printStackTrace();
            adContainer.post(this::loadGoogleBannerAd);
        }
    }

    /**
     * Each call destroys the previous AdView, builds a new one and replaces bannerAd. Banner and
     * native ads share adContainer, so whichever is added last replaces the other.
     */
    private void loadGoogleBannerAd() {
        if (bannerAd != null) {
            // Releases the previous banner before the field is overwritten, so the replaced AdView
            // is not left holding resources.
            bannerAd.destroy();
        }
        bannerAd = new AdView(getActivity());
        AdConfig config = new AdConfig();
        bannerAd.setAdUnitId(config.getBannerAdUnitId(getActivity()));
        // Must run after the container has been laid out, which showBannerAdContainer ensures by
        // waiting for the global layout callback.
        AdSize adSize = buildAdaptiveBannerSize();
        bannerAd.setAdSize(adSize);
        // Null-checked because onDestroy clears the field; in that case the banner is created and
        // loaded but never attached.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logVerbose(LOG_TAG, "Banner loadGoogleBannerAdd:onAdClicked");
                trackAdClick("ADM", "BANNER ADD CLICKED");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logVerbose(LOG_TAG, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // Runs inside an SDK callback, so any exception during cleanup is logged rather
                // than thrown.
                try {
                    Logger.logVerbose(LOG_TAG, "Banner loadGoogleBannerAdd AdError Code:" + loadAdError.getCode());
                    Logger.logVerbose(LOG_TAG, "Banner loadGoogleBannerAdd AdError Message:" + loadAdError.getMessage());
                    // The event carries the numeric error code; for example, code 3 is reported as
                    // "Banner 3".
                    trackAdEvent("ADM", "Banner " + loadAdError.getCode());

                    AdHelper.onAdFailed(getActivity());
                    // Destroys and clears the failed banner, so onPause and onResume skip it and a
                    // later load starts fresh.
                    if (bannerAd != null) {
                        bannerAd.destroy();
                        bannerAd = null;
                    }
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // hideAdContainer empties the container again and collapses it to GONE, so the
                    // reserved 50 dp gap does not remain.
                    hideAdContainer();
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logVerbose(LOG_TAG, "Banner loadGoogleBannerAdd:onAdImpression");
                // Impressions and clicks go to the overridable tracking hooks, so only subclasses
                // decide where they are recorded.
                trackAdEvent("ADM", "BANNER IMPRESSION");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logVerbose(LOG_TAG, "Banner loadGoogleBannerAdd:onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logVerbose(LOG_TAG, "Banner loadGoogleBannerAdd:onAdOpened");
            }
        });

        // A default request with no extra targeting; the ad unit and size were set on the AdView
        // above.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    // Hook for subclasses; does nothing by default.
    public void onAdLoadEvent(String action) {
    }

    // Hook for subclasses; does nothing by default.
    public void trackAdEvent(String networkId, String adEvent) {
    }

    // Hook for subclasses; does nothing by default.
    public void trackAdStatus(String networkId, String adEvent) {
    }

    // Hook for subclasses; does nothing by default.
    public void trackAdClick(String networkId, String adEvent) {
    }

    @Override
    protected void onPause() {
        try {
            // Pauses the banner before the superclass call. Errors are only logged, so the
            // activity's own pause always completes.
            if (bannerAd != null) {
                bannerAd.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes after super.onResume, the reverse of onPause's order.
        try {
            if (bannerAd != null) {
                bannerAd.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a loaded native ad, or destroys it when the activity is going away.
     */
    private void handleNativeAd(NativeAd ad) {
        // isDestroyed exists only from API 17, so on older versions only isFinishing and
        // isChangingConfigurations decide.
        boolean isDestroyed = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroyed = isDestroyed();
        }

        // An ad that arrives after the activity has started to go away is destroyed rather than
        // attached, since nothing would release it later.
        if (isDestroyed || isFinishing() || isChangingConfigurations()) {
            ad.destroy();
            return;
        }
        // You must call destroy on old ads when you are done with them,
        // otherwise you will have a memory leak.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Stored before inflation, so onDestroy or a later failure can still release it even if
        // filling the view throws.
        nativeAd = ad;
        // Inflated with a null parent; adding it to adContainer below gives it one.
        NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(ad, nativeAdView);
        if (adContainer != null) {
            // Replaces whatever banner or native view the container held, since both formats share
            // it.
            adContainer.removeAllViews();
            adContainer.addView(nativeAdView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prepares the container as showBannerAdContainer does, but reserves 300 dp, then builds an
     * AdLoader that requests a native ad with video muted at start. Unlike the banner, the request
     * starts at once with no wait for layout. A delivered ad goes to handleNativeAd. A failure
     * destroys any held native ad and hides the container.
     */
    private void loadGoogleNativeAd() {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            boolean isNexus = false;
            boolean isLollipop = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);
            if (Build.MODEL.toLowerCase().contains("nexus")) {
                isNexus = true;
            }
            if (isLollipop || isNexus) {
                // software layer on API 21 and Nexus devices to avoid rendering problems
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 300 dp to pixels; at density 2.0 this is 300 × 2.0 = 600 px of reserved height.
        int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300F, metrics);
        adContainer.setMinimumHeight(pixelHeight);
        adContainer.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

        AdConfig config = new AdConfig();

        // getActivity is used both as the loader's context and for looking up the unit id, so
        // setActivity must have run.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), config.getNativeAdUnitId(getActivity()));
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // May run after the activity is finishing; handleNativeAd checks that
                        // before attaching.
                        handleNativeAd(ad);
                    }
                });

        // Video assets in the native ad begin with sound off.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad AdError Code:" + loadAdError.getCode());
                        Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad AdError Message:" + loadAdError.getMessage());
                        trackAdEvent("ADM", "Native " + loadAdError.getCode());
                        // Failures are reported to AdHelper.onAdFailed, as they are for the banner
                        // and the interstitial.
                        AdHelper.onAdFailed(getActivity());
                        if (nativeAd != null) {
                            nativeAd.destroy();
                            nativeAd = null;
                        }
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        // Collapses the 300 dp reserved area, so a failed native request leaves no
                        // empty block.
                        hideAdContainer();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:onAdImpression");
                        trackAdEvent("ADM", "NATIVE IMPRESSION");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:onAdLoaded");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:onAdClicked");
                        trackAdClick("ADM", "NATIVE ADD CLICKED");
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:onAdClosed");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:onAdOpened");
                    }

                }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is asynchronous; results arrive through the listeners registered on the
        // builder.
        adLoader.loadAd(adRequest);
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd    the object containing the ad's assets
     * @param adView the view to be populated
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // Every asset view is looked up by id in the ad_unified layout; a missing id leaves that
        // view null.
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Headline and media content are set without checking the ad.
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        // A missing headline view, media view or media content throws NullPointerException here.
        // The optional assets below are hidden instead.
        Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

        // The remaining assets are checked before they are displayed.
        if (nativeAd.getBody() == null) {
            // Missing text assets use INVISIBLE, so their space is kept and the layout does not
            // shift between ads.
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // The icon alone uses GONE, so its space collapses when the ad has no icon.
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) Objects.requireNonNull(adView.getPriceView())).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) Objects.requireNonNull(adView.getStoreView())).setText(nativeAd.getStore());
        }

        // The rating comes back as a Double and is converted with floatValue for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called after all asset views are registered and filled, binding this ad to the populated
        // view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = Objects.requireNonNull(nativeAd.getMediaContent()).getVideoController();

        // Log whether or not this ad has a video asset.
        if (vc.hasVideoContent()) {
            // Only reached for ads with video; the callback just logs when playback ends.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:Video status: Video playback has ended.");
                    super.onVideoEnd();
                }
            });
        } else {
            // Ads without video take this branch and only log.
            Logger.logVerbose(LOG_TAG, "NativeAd loadGoogleNativeAdd:Video status: Ad does not contain a video asset.");
        }
    }


    /**
     * Shows a banner only when all checks pass: the network is available,
     * AdHelper.canShowRewardVideoInterval allows it, "add_data" is 4, the banner unit id is
     * non-empty and the display flag is enabled. Every failing branch hides the container.
     * Example: with the network up but "add_data" still at its default 0, the container is hidden.
     */
    public void processBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity()) && AdHelper.canShowRewardVideoInterval(getActivity())) {
            if (AppUtils.getIntPref(getActivity(), "add_data", 0) == 4) {
                AdConfig config = new AdConfig();
                // An empty unit id counts as "no banner configured", the same as a disabled
                // display flag.
                if (config.getBannerAdUnitId(getActivity()).length() != 0 && AdHelper.isDisplayEnabled(getActivity(), "ad_display_google_banner_activity_data")) {
                    showBannerAdContainer();
                } else {
                    hideAdContainer();
                }
            } else {
                hideAdContainer();
            }
        } else {
            hideAdContainer();
        }
    }

    /**
     * Checks the same network, interval and "add_data" conditions as processBannerAd. When native
     * ads are not configured or not enabled, it falls back to processBannerAd instead of hiding
     * the container. That fallback checks the same conditions again before trying a banner.
     */
    public void processNativeAd() {
        if (AppUtils.isNetworkAvailable(getActivity()) && AdHelper.canShowRewardVideoInterval(getActivity())) {
            if (AppUtils.getIntPref(getActivity(), "add_data", 0) == 4) {
                AdConfig config = new AdConfig();
                if (config.getNativeAdUnitId(getActivity()).length() != 0 && AdHelper.isDisplayEnabled(getActivity(), "ad_display_google_native_advance_activity_data")) {
                    loadGoogleNativeAd();
                } else {
                    processBannerAd();
                }
            } else {
                hideAdContainer();
            }
        } else {
            hideAdContainer();
        }
    }

    /**
     * Looks up the container if needed, empties it and collapses it with GONE. Views removed here
     * are not destroyed, and bannerAd and nativeAd keep their references.
     */
    public void hideAdContainer() {
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_view_container);
        }
        adContainer.removeAllViews();
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Releases everything before super.onDestroy. The container is emptied and dropped, and the
     * native and banner ads are destroyed. The interstitial reference is only set to null.
     */
    @Override
    public void onDestroy() {
        try {
            Logger.logWarning(LOG_TAG, "onDestroy");
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            if (nativeAd != null) {
                // Call destroy() when you are done with the native ad.
                nativeAd.destroy();
                nativeAd = null;
            }
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            if (interstitialAd != null) {
                interstitialAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
        try {
            // Runtime.gc only asks the runtime for a collection, which it may ignore; any error is
            // logged.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the preloaded interstitial when allowed, and otherwise calls callback.onClosed
     * immediately so the caller can move on. If the checks pass and an ad is ready, the callback
     * is stored and is called later, on dismiss or show failure. If the checks pass but no ad is
     * ready, onClosed is called now. If the direct-ad or impression-interval check fails, onClosed
     * is called now and a preload may start, depending on checkType.
     */
    public void processDirectAd(AdCallback callback, int checkType) {
        try {
            Logger.logWarning(LOG_TAG, "Interstitial processDirectAd : Call isCheck >> " + checkType);
            Logger.logVerbose(LOG_TAG, "Interstitial processDirectAd canAdRewardVideoImpressionsInterval : " + AdHelper.canShowRewardVideoInterval(getActivity()));
            if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getIntPref(getActivity(), "add_data", 0) == 4 && AdHelper.canShowRewardVideoInterval(getActivity())) {
                Logger.logVerbose(LOG_TAG, "Interstitial processDirectAd canAdImpressionsInterval : " + AdHelper.canShowImpressionInterval(getActivity()));
                Logger.logVerbose(LOG_TAG, "Interstitial processDirectAd canShowDirectAd : " + AdHelper.canShowDirectAd(getActivity()));
                if (AdHelper.canShowDirectAd(getActivity()) && AdHelper.canShowImpressionInterval(getActivity())) {
                    if (interstitialAd != null) {
                        Logger.logWarning(LOG_TAG, "Interstitial processDirectAd interstitialGooglePreLoadAd  Already Loaded");
                        // Stored before show, so the full-screen callbacks attached in
                        // preloadInterstitialAd can report back to this caller.
                        directAdCallback = callback;
                        showInterstitialAd();
                    } else {
                        Logger.logWarning(LOG_TAG, "Interstitial processDirectAd isPreLoadInterstitialAd >> Not Loaded");
                        // This branch reports closed and starts no preload.
                        callback.onClosed();
                    }
                } else {
                    Logger.logWarning(LOG_TAG, "Interstitial processDirectAd isPreLoadInterstitialAd ** Not Loaded");
                    callback.onClosed();
                    // checkType 2 starts no preload. Type 1 resets the reward video timer and then
                    // preloads, the same as checkProcessAd(true). Any other value preloads without
                    // a reset.
                    if (checkType == 2) {
                        // no preload for this check type
                    } else if (checkType == 1) {
                        AdHelper.resetRewardVideoTimer(getActivity());
                        checkProcessAd(false);
                    } else {
                        checkProcessAd(false);
                    }
                }
            } else {
                callback.onClosed();
            }
        } catch (Exception e) {
            Logger.logException(e);
            // An exception, including one thrown by showInterstitialAd, still ends the caller's
            // wait through onClosed.
            callback.onClosed();
        }
    }

    /**
     * Starts an interstitial preload; it never shows one. The reset for isReset true happens
     * first, so the interval check below sees the reset timer. The preload needs network,
     * "add_data" equal to 4, all three AdHelper checks passing, a non-empty interstitial unit id
     * and an enabled display flag.
     */
    public void checkProcessAd(boolean isReset) {
        try {
            if (isReset) {
                AdHelper.resetRewardVideoTimer(getActivity());
            }
            Logger.logVerbose(LOG_TAG, "Interstitial CheckProcessAd canAdRewardVideoImpressionsInterval : " + AdHelper.canShowRewardVideoInterval(getActivity()));
            Logger.logVerbose(LOG_TAG, "Interstitial CheckProcessAd canAdImpressionsInterval : " + AdHelper.canShowImpressionInterval(getActivity()));
            Logger.logVerbose(LOG_TAG, "Interstitial CheckProcessAd canShowDirectAd : " + AdHelper.canShowDirectAd(getActivity()));
            if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getIntPref(getActivity(), "add_data", 0) == 4 && AdHelper.canShowDirectAd(getActivity()) && AdHelper.canShowInterstitial(getActivity()) && AdHelper.canShowRewardVideoInterval(getActivity())) {
                Logger.logWarning(LOG_TAG, "Interstitial CheckProcessAd Call");
                AdConfig config = new AdConfig();
                if (config.getInterstitialAdUnitId(getActivity()).length() != 0 && AdHelper.isDisplayEnabled(getActivity(), "ad_display_interstitial_activity_data")) {
                    // Returns at once; the ad lands in interstitialAd asynchronously through the
                    // load callback.
                    preloadInterstitialAd();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requests a new interstitial only while interstitialAd is null, so a ready ad is never
     * replaced by a fresh request.
     */
    private void preloadInterstitialAd() {
        if (interstitialAd != null) {
            Logger.logVerbose(AdHelper.AD_TAG, "Interstitial preloadGoogleInterstitialAd Already Loaded");
        } else {
            Logger.logVerbose(AdHelper.AD_TAG, "Interstitial preloadGoogleInterstitialAd New Load");
            AdRequest adRequest = new AdRequest.Builder().build();
            AdConfig config = new AdConfig();
            InterstitialAd.load(getActivity(), config.getInterstitialAdUnitId(getActivity()), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // The ad is stored first, and its full-screen callback is attached here so it
                    // is in place before any show.
                    interstitialAd = ad;
                    Logger.logVerbose(AdHelper.AD_TAG, "Interstitial preloadGoogleInterstitialAd: New onAdLoaded");

                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            Logger.logVerbose(AdHelper.AD_TAG, "Interstitial preloadGoogleInterstitialAd: onAdClosed");
                            if (interstitialAd != null) {
                                interstitialAd = null;
                            }
                            // Hands control back to the processDirectAd caller only after the user
                            // closes the ad.
                            if (directAdCallback != null) {
                                directAdCallback.onClosed();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            if (interstitialAd != null) {
                                interstitialAd = null;
                            }
                            Logger.logVerbose(LOG_TAG, "Interstitial preloadGoogleInterstitialAd AdError Code:" + adError.getCode());
                            Logger.logVerbose(LOG_TAG, "Interstitial preloadGoogleInterstitialAd AdError Message:" + adError.getMessage());
                            trackAdEvent("ADM", "Interstitial " + adError.getCode());
                            // A show failure is counted and reported like a load failure. It also
                            // ends the caller's wait, so the flow continues without an ad.
                            AdHelper.onAdFailed(getActivity());
                            if (directAdCallback != null) {
                                directAdCallback.onClosed();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Logger.logVerbose(AdHelper.AD_TAG, "interstitialGooglePreLoadAd: onAdImpression");
                            // Reported when the ad goes full screen, not when it loads.
                            trackAdEvent("ADM", "INTERSTITIAL IMPRESSION");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error
                    super.onAdFailedToLoad(loadAdError);

                    // Leaves interstitialAd null, so a later processDirectAd reports closed at
                    // once instead of showing.
                    if (interstitialAd != null) {
                        interstitialAd = null;
                    }
                    Logger.logVerbose(LOG_TAG, "Interstitial preloadGoogleInterstitialAd AdError Code:" + loadAdError.getCode());
                    Logger.logVerbose(LOG_TAG, "Interstitial preloadGoogleInterstitialAd AdError Message:" + loadAdError.getMessage());
                    trackAdEvent("ADM", "Interstitial " + loadAdError.getCode());
                    // Counted with AdHelper.onAdFailed, as banner and native failures are.
                    AdHelper.onAdFailed(getActivity());
                }
            });
        }
    }

    /**
     * Requires interstitialAd to be non-null, which processDirectAd checks before calling. The
     * show is recorded with AdHelper and the current time is saved under
     * "previous_load_add_timemills" before show is called, so this bookkeeping happens even if
     * showing then fails.
     */
    private void showInterstitialAd() {
        AdHelper.recordInterstitialShown(getActivity());
        AdHelper.recordAdShown(getActivity());
        AppUtils.saveLongPref(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
        interstitialAd.show(getActivity());
    }

}
