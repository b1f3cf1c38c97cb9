/*
 * Acts as a transparent trampoline for notification taps. It ensures the default notification
 * channel exists, logs the intent's extras, and then either finishes at once or hands the app_url
 * extra to a link opener. Play Store links that carry an id query parameter open that app's store
 * page. Any other URL opens as a plain link, and the activity finishes after the hand-off.
 */
package com.hd.fashion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;

public class NotificationActivity extends AppCompatActivity {

    private final String tag;

    public NotificationActivity() {
        tag = getClass().getSimpleName();
    }

    private void setupNotificationChannel() {
        // Channels exist only from Android O. Creating one again with the same id does not add a
        // duplicate, so this runs on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Every extra key and value is logged for diagnostics only and does not affect routing.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    public void openLink(final String redirectUrl) {
        try {
            if (redirectUrl.contains("play.google.com")) {
                Uri uri = Uri.parse(redirectUrl);
                String id = uri.getQueryParameter("id");
                if (id != null && id.length() != 0) {
                    ShareUtils.openApp(getActivity(), id);
                } else {
                    ShareUtils.openUrl(getActivity(), redirectUrl);
                }
            } else {
                ShareUtils.openUrl(getActivity(), redirectUrl);
            }
            // finish runs only if opening succeeds; when an exception is thrown it is skipped and
            // the activity stays open.
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if (getWindow() != null) {
            // A transparent background lets the screen behind show while the link is being opened.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notifyOpen = getIntent().getExtras().getString("notify_open");
            Logger.logWarning(tag, "notify_open::" + notifyOpen);
        }

        setupNotificationChannel();

        if (getIntent() != null && getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            Logger.logWarning(tag, "title: " + title);
        }
        if (getIntent() != null && getIntent().hasExtra("message")) {
            String message = getIntent().getStringExtra("message");
            Logger.logWarning(tag, "message: " + message);
        }
        // Starts empty so that a missing app_url leads to finish. getStringExtra can still return
        // null when the extra is not a String, which the null check below covers.
        String redirectUrl = "";
        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            redirectUrl = getIntent().getStringExtra("app_url");
            Logger.logWarning(tag, "app_url: " + redirectUrl);
        }
        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            String logoUrl = getIntent().getStringExtra("icon_url");
            Logger.logWarning(tag, "icon_url: " + logoUrl);
        }

        if (redirectUrl == null || redirectUrl.length() == 0) {
            finish();
        } else {
            openLink(redirectUrl);
        }
    }

    public AppCompatActivity getActivity() {
        return this;
    }
}
