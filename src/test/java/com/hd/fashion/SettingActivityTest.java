/*
 * Robolectric test that walks every row of SettingActivity in a single run. Privacy policy opens
 * WebViewActivity with the policy URL, and more-from-us starts a view intent. Tell-a-friend and
 * feedback start choosers wrapping send and sendto intents. Clear cache empties favourites and
 * both image caches, the notification dialog writes send_push, and the cancel image finishes the
 * activity.
 */
package com.hd.fashion;

import static com.hd.fashion.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.objects.ShayariData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.database.FavouritesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20: each settings row. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachRowDoesWhatItSays() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, R.id.txt_privacy_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(activity.getString(R.string.privacy_policy_url), policy.getStringExtra("web_url"));
        click(activity, R.id.txt_more_from_us);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.txt_tell_a_friend);
        // Share and feedback go through a chooser, so the real intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        click(activity, R.id.txt_feedback);
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());

        // Clear cache: the favourites store and both image caches are emptied.
        FavouritesStore store = new FavouritesStore(activity);
        // A favourite with story_id "3" is seeded so clearing has something to remove.
        ShayariData shayari = new ShayariData();
        shayari.story_id = "3";
        store.addFavourite(shayari);
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The memory cache key carries a _4x4 size suffix, while the disk cache is keyed by the
        // bare URL. Both are seeded so each can be checked after clearing.
        loader.getMemoryCache().put("http://localhost/cached.png_4x4", bitmap);
        try {
            loader.getDiskCache().save("http://localhost/cached.png", bitmap);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // This precondition proves the seeded data is present, so the emptiness checked afterwards
        // can only come from the clear cache row.
        assertTrue(!store.getAllFavourites().isEmpty() && loader.getDiskCache().get("http://localhost/cached.png").exists());
        click(activity, R.id.txt_clear_cache);
        assertTrue(store.getAllFavourites().isEmpty());
        assertNull(loader.getMemoryCache().get("http://localhost/cached.png_4x4"));
        assertFalse(loader.getDiskCache().get("http://localhost/cached.png").exists());
        assertEquals(activity.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());

        // Notifications: Off writes send_push false, On writes it true.
        for (int choice = 0; choice < 2; choice++) {
            click(activity, R.id.txt_notification);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Item 0 is Off and item 1 is On. The main looper is idled so the item click handler
            // runs before the preference is read.
            dialog.getListView().performItemClick(null, choice, choice);
            shadowOf(Looper.getMainLooper()).idle();
            // The default is the opposite of the expected value: true when choosing Off, false
            // when choosing On. A missing write therefore fails instead of passing by default.
            boolean sendPush = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean("send_push", choice == 0);
            assertEquals(choice == 1, sendPush);
            // Each choice must also dismiss the dialog, so the next click opens a fresh one.
            assertFalse(dialog.isShowing());
        }

        click(activity, R.id.img_cancel);
        assertTrue(activity.isFinishing());
    }
}
