/*
 * Launch screen that waits three seconds, or for a tap, and then opens SplashActivity for a
 * result, closing itself once that returns RESULT_OK. Before that, it creates the default
 * notification channel on Android 8.0 and newer. It also sets notifyOpen when the launch intent
 * carries extras, which adds a "notify_open" extra to the splash intent. A Handler created in
 * onCreate holds the delayed launch; back, destroy, a new intent and the launch itself each remove
 * it first.
 */
package com.hd.fashion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.Logger;

public class StartActivity extends AppCompatActivity {

    private final String logTag = getClass().getSimpleName();
    /**
     * Becomes true when the launch intent has at least one extra; an extras bundle with no keys
     * leaves it false.
     */
    boolean notifyOpen = false;
    private Handler handler;
    /**
     * Timer body; it runs on the thread of the looper the handler was built with in onCreate.
     */
    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(splashRunnable);
            openSplashActivity();
        }
    };

    private void setupNotifications() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {

                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // any extras mean the app was opened from a notification
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(logTag, "Key: " + key + " Value: " + value);

                notifyOpen = true;
            }
        }
    }

    private void onSplashClicked(View v) {
        openSplashActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9824 must match the request code used in openSplashActivity.
        if (requestCode == 9824) {
            // Only a successful return closes this screen; otherwise it stays below the splash.
            if (resultCode == RESULT_OK) {
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {

        Logger.logWarning(logTag, "onBackPressed");

        // Stops the pending launch, so leaving with back does not open the splash afterwards.
        handler.removeCallbacks(splashRunnable);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupNotifications();

        // The handler is created here, so onBackPressed, onDestroy and onNewIntent depend on
        // onCreate having run.
        handler = new Handler(Looper.myLooper());
        handler.removeCallbacks(splashRunnable);
        // 3000 ms is the splash delay; a tap opens the splash sooner.
        handler.postDelayed(splashRunnable, 3000);

        final ImageView imgSplashScreen = findViewById(R.id.img_splash_start);
        imgSplashScreen.setOnClickListener(v -> onSplashClicked(v));
    }

    @Override
    public void onDestroy() {

        Logger.logWarning(logTag, "onDestroy");

        handler.removeCallbacks(splashRunnable);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.logInfo(logTag, "onUserLeaveHint onNewIntent");

        handler.removeCallbacks(splashRunnable);
        // A new intent restarts the timer with a shorter 1000 ms delay; its extras are not read,
        // so notifyOpen keeps its value.
        handler.postDelayed(splashRunnable, 1000);
    }

    private void openSplashActivity() {
        // Removing the timer here means that a tap followed by the timer cannot launch the splash
        // twice.
        handler.removeCallbacks(splashRunnable);
        Intent i;

        if (notifyOpen) {
            i = new Intent(getFragmentActivity(), SplashActivity.class);
            i.putExtra("notify_open", "notify_open");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {

            i = new Intent(getFragmentActivity(), SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }


        startActivityForResult(i, 9824);
    }

    public FragmentActivity getFragmentActivity() {
        return this;
    }
}
