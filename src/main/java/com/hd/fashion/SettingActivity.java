/*
 * Drives the settings screen. Each row in the layout is wired to a handler that opens the privacy
 * policy, the developer page, an app share, feedback, cache clearing, or a push-notification
 * on/off choice. Actions that need the network check connectivity first and show a connection
 * dialog instead when offline. The notification choice is stored as the boolean preference
 * send_push. The choice dialog is kept in a field so that a newly opened dialog replaces any one
 * still showing. After layout, the height of the ad container decides whether a native ad or a
 * banner ad is loaded.
 */
package com.hd.fashion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syteria.name.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;

import java.util.Date;

public class SettingActivity extends LocalBaseActivity {

    private final String tag;

    /**
     * Holds at most one choice dialog. dismissDialog clears it before a new one is shown and after
     * a selection is made.
     */
    private AlertDialog dialog;

    public SettingActivity() {
        tag = getClass().getSimpleName();
    }

    /**
     * Opens the policy page in the in-app web view, passing the URL under web_url. Request code
     * 108 identifies this launch when its result comes back.
     */
    private void openPrivacyPolicy(View view) {
        try {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("web_url", ShareUtils.getPrivacyPolicyUrl(getActivity()));
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onMoreFromUsClick(View view) {
        openMoreApps();
    }

    private void onTellFriendClick(View view) {
        tellFriend();
    }

    private void onFeedbackClick(View view) {
        sendFeedback();
    }

    private void onClearCacheClick(View view) {
        clearCache();
    }

    private void onNotificationClick(View view) {
        showNotificationFrequencyDialog();
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * Clears the stored favourites, then the image loader's memory and disk caches. It also
     * records the clear date, formatted day-month-year, under last_user_update. The toast is shown
     * whenever no exception occurs, even if the loader branch is skipped.
     */
    private void clearCache() {
        try {

            FavouritesStore favouritesStore = new FavouritesStore(getActivity());
            favouritesStore.clearAll();

            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                imageLoader.clearDiscCache();

                String date = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                AppUtils.saveStringPref(getActivity(), "last_user_update", date);
            }

            dialogs.showToast(getActivity(), getString(R.string.message_cache_cleared));

        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception ae) {
                Logger.logException(ae);
            }
        }
    }

    /**
     * When offline, a connection dialog is shown and no feedback is sent. The same gate comes
     * before tellFriend and openMoreApps.
     */
    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            ShareUtils.sendFeedback(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showNotificationFrequencyDialog() {
        try {
            dismissDialog();
            // Maps the stored preference to a list position. A send_push value of true, which is
            // also the default when unset, preselects item 1; false preselects item 0.
            int index = 0;
            boolean pushStatus = AppUtils.getBooleanPref(getActivity(), "send_push", true);
            if (pushStatus) {
                index = 1;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.title_freq_notification);
            alertDialogBuilder.setCancelable(true);
            // Picking an item saves the choice at once and closes the dialog, with no separate
            // confirm step.
            alertDialogBuilder.setSingleChoiceItems(R.array.freq_notification, index, (dialogInterface, i) -> {
                onFrequencySelected(dialogInterface, i);
            });

            dialog = alertDialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception ae) {
                Logger.logException(ae);
            }
        }
    }

    private void tellFriend() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            ShareUtils.shareApp(getActivity(), "");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void openMoreApps() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            ShareUtils.openDeveloperPage(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes a visible dialog, calls cancel, and then drops the reference, so a repeated call does
     * nothing.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Item 0 turns pushes off and any other index turns them on, which matches the index mapping
     * in showNotificationFrequencyDialog.
     */
    private void onFrequencySelected(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            // Off
            AppUtils.saveBooleanPref(getActivity(), "send_push", false);
        } else {
            // On
            AppUtils.saveBooleanPref(getActivity(), "send_push", true);
        }

        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setActivity(this);
        if (super.getSupportActionBar() != null) {
            super.getSupportActionBar().hide();
        }

        TextView txt_privacy_policy = findViewById(R.id.txt_privacy_policy);
        txt_privacy_policy.setOnClickListener(this::openPrivacyPolicy);
        TextView txt_more_from_us = findViewById(R.id.txt_more_from_us);
        txt_more_from_us.setOnClickListener(this::onMoreFromUsClick);
        TextView txt_tell_a_friend = findViewById(R.id.txt_tell_a_friend);
        txt_tell_a_friend.setOnClickListener(this::onTellFriendClick);
        TextView txt_feedback = findViewById(R.id.txt_feedback);
        txt_feedback.setOnClickListener(this::onFeedbackClick);
        TextView txt_clear_cache = findViewById(R.id.txt_clear_cache);
        txt_clear_cache.setOnClickListener(this::onClearCacheClick);
        TextView txt_notification = findViewById(R.id.txt_notification);
        txt_notification.setOnClickListener(this::onNotificationClick);
        ImageView img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this::onCancelClick);

        try {
            final FrameLayout layAddDisplay = findViewById(R.id.lay_add_display);
            ViewTreeObserver vto = layAddDisplay.getViewTreeObserver();
            // The container's height is only known after layout, so the ad choice waits for the
            // first global layout pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the ad is chosen only once even though
                    // layout passes repeat.
                    layAddDisplay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = layAddDisplay.getHeight();
                    Logger.logWarning(tag, "Height img_frm: " + height);
                    Logger.logWarning(tag, "Height img_frm: " + AppUtils.dpToPx(330));
                    // Containers taller than the value returned by AppUtils.dpToPx(330) get a
                    // native ad; containers of equal or smaller height get a banner.
                    if (height > AppUtils.dpToPx(330)) {
                        processNativeAd();
                    } else {
                        processBannerAd();
                    }
                }
            });

        } catch (Exception ex) {
            // If the container lookup or the listener setup fails, a banner ad is loaded directly.
            ex.printStackTrace();
            processBannerAd();
        }

        checkProcessAd(true);
    }
}
