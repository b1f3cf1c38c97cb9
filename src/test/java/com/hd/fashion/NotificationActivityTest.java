package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: a notification's link opens the store page of its package, or else the URL itself, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Both notify_open "1" and app_url are set. Setup must start the viewer and finish, so
     * isFinishing is checked before reading the started intent.
     */
    private Intent open(String appUrl) {
        Intent intent = new Intent().putExtra("notify_open", "1").putExtra("app_url", appUrl);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensStorePageOrUrlAndFinishes() {
        Intent store = open("https://play.google.com/store/apps/details?id=com.example.quotes");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.quotes", store.getDataString());

        Intent page = open("https://example.com/news?id=7");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/news?id=7", page.getDataString());
    }
}
