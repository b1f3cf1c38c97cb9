/*
 * Shows one alert dialog at a time for the calling activity: a plain message, a prompt to open
 * system settings, or an app-update prompt. Each show method first closes the dialog held in the
 * dialog field, then builds a non-cancelable AlertDialog, shows it and colours its buttons. The
 * update prompt reads a cached JSON response from preferences to set updateMode and updateUrl,
 * which its two button handlers then read. Every step catches and logs exceptions instead of
 * throwing them to the caller.
 */
package com.syteria.name.photo.editor.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.objects.ResponseApp;
import com.syteria.name.photo.editor.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;

import java.lang.reflect.Type;

public class AppUpdateDialogs {
    /**
     * Copied from update_app of a parsed response; 2 makes either update-dialog button finish the
     * activity with RESULT_OK, while any other value leaves it open.
     */
    private int updateMode = 0;
    /**
     * Null or empty makes the update button open the store page of the app's own package instead.
     */
    private String updateUrl = null;
    /**
     * The one dialog this object tracks; each show method replaces it after closing the old one.
     */
    private AlertDialog dialog;

    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                // Cleared so a second call finds nothing to close.
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @SuppressWarnings("unused")
    private void onUpdateClicked(Activity activity, DialogInterface dialogInterface, int which) {
        try {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
            // Example: with update_url "" and updateMode 2, the store page for
            // activity.getPackageName() opens and then the activity finishes.
            if (updateUrl != null && updateUrl.length() > 0) {
                ShareUtils.openUrl(activity, updateUrl);
            } else {
                ShareUtils.openPlayStore(activity, activity.getPackageName());
            }
            if (updateMode == 2) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @SuppressWarnings("unused")
    private void onLaterClicked(Activity activity, DialogInterface dialogInterface, int which) {
        try {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
            // Mode 2 finishes the activity whichever button is pressed, so declining still closes
            // the screen.
            if (updateMode == 2) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showMessageDialog(Activity activity, String message) {
        try {
            dismissDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(message);
            // Back presses and outside touches do not close it; only the OK button does.
            dialogBuilder.setCancelable(false);
            // Inside this lambda, dialog is the DialogInterface parameter, which shadows the
            // field.
            dialogBuilder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();
            // getButton returns the buttons only after show, so the colouring has to follow it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showSettingsDialog(Activity activity, String title, String message, boolean doFinishOnCancel) {
        try {
            dismissDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.btn_settings, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // The result comes back to the activity's onActivityResult with request code
                    // 222.
                    activity.startActivityForResult(intent, 222);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
            dialogBuilder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // With doFinishOnCancel false, cancel only closes the dialog.
                    if (doFinishOnCancel) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            });
            dialog = dialogBuilder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showUpdateDialog(Activity activity) {
        try {
            // An empty or absent preference leaves updateMode and updateUrl at their earlier
            // values, which are 0 and null on a new object.
            String result = AppUtils.getStringPref(activity, "last_responce_data", "");
            if (result != null && result.length() > 0) {
                Type resultType = new TypeToken<ResponseApp>() {
                }.getType();
                Gson parser = new Gson();
                // Malformed JSON throws here and the catch below logs it, so no update dialog is
                // shown at all.
                ResponseApp responseApp = parser.fromJson(result, resultType);
                // Only statuscode 1 applies the response; any other status keeps the earlier field
                // values.
                if (responseApp != null && responseApp.statuscode == 1) {
                    updateMode = responseApp.update_app;
                    updateUrl = responseApp.update_url;
                }
            }
            dismissDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.title_app_update);
            dialogBuilder.setMessage(R.string.msg_app_update);
            dialogBuilder.setCancelable(false);
            // Both handlers receive the activity so they can open the URL or store page and finish
            // it.
            dialogBuilder.setPositiveButton(R.string.btn_update, (dialog, which) -> onUpdateClicked(activity, dialog, which));
            dialogBuilder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onLaterClicked(activity, dialog, which));
            dialog = dialogBuilder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
