/*
 * Robolectric test that feeds data messages to MyFirebaseMessagingService and inspects the
 * notification it posts under id 100. push() clears all notifications and builds a MESSAGING_EVENT
 * intent with title, message, app_url and icon_url extras. It then starts the service and waits
 * for id 100 to appear. tap() checks the title and returns the intent saved in the notification's
 * content PendingIntent. A local content server supplies the picture and is stopped in finally,
 * even when an assertion fails.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.fcm.MyFirebaseMessagingService;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: a push data message posts a notification whose tap opens the target its payload names; switched off, nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * cancelAll runs first so the wait below can only be satisfied by this message's notification,
     * not by one left from an earlier push.
     */
    private Notification push(String appUrl, String iconUrl) throws InterruptedException {
        manager.cancelAll();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("title", "New ideas").putExtra("message", "Fresh name art today")
                .putExtra("app_url", appUrl).putExtra("icon_url", iconUrl);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The test polls with Idle.until instead of reading once, so a notification posted after
        // startCommand returns is still found.
        Idle.until(() -> shadowOf(manager).getNotification(100) != null);
        return shadowOf(manager).getNotification(100);
    }

    private static Intent tap(Notification notification) {
        assertEquals("New ideas", notification.extras.getString(Notification.EXTRA_TITLE));
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushPostsANotificationOpeningItsTargetUnlessSwitchedOff() throws Exception {
        ContentServer server = TestSupport.startServer();
        try {
            // The app_url is this app's own store page. With a plain image icon the tap leads to
            // StartActivity, and with a JSON icon it leads to IdeasActivity.
            String self = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
            String picture = server.getBaseUrl() + "files/ideas/idea_red.png";
            Notification start = push(self, picture);
            // A plain image URL served by the content server produces a big-picture notification.
            assertNotNull(start.extras.get(Notification.EXTRA_PICTURE));
            assertEquals(StartActivity.class.getName(), tap(start).getComponent().getClassName());

            // Here icon_url holds a JSON idea object instead of a URL. The tap goes to
            // IdeasActivity and carries that JSON, including id 504, in image_data.
            Intent idea = tap(push(self, "{\"id\":\"504\",\"name\":\"idea_4\",\"image\":\"files/ideas/idea_red.png\"}"));
            assertEquals(IdeasActivity.class.getName(), idea.getComponent().getClassName());
            assertTrue(idea.getStringExtra("image_data").contains("\"504\""));

            // A URL to another site is handed on to NotificationActivity in the app_url extra.
            Intent link = tap(push("https://example.com/news?id=12", picture));
            assertEquals(NotificationActivity.class.getName(), link.getComponent().getClassName());
            assertEquals("https://example.com/news?id=12", link.getStringExtra("app_url"));
            // a second push to the same target before the first is tapped: the tap carries the second one
            assertEquals("https://example.com/news?id=13", tap(push("https://example.com/news?id=13", picture)).getStringExtra("app_url"));

            // commit writes synchronously, so send_push is false before the service below reads
            // preferences.
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("send_push", false).commit();
            manager.cancelAll();
            // This message carries only a title and message, with no from, app_url or icon_url.
            Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("title", "New ideas").putExtra("message", "Fresh name art today")).create().startCommand(0, 1);
            // There is nothing to poll for here, so the main looper is drained instead. Any
            // posting then finishes before id 100 is asserted absent.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(manager).getNotification(100));
        } finally {
            TestSupport.stopServer(server);
        }
    }
}
