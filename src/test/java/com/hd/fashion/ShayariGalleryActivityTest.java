/*
 * Exercises ShayariGalleryActivity under Robolectric against an in-process content server that
 * already holds the app data. The first test runs one path through several activity instances in
 * order: it loads the first category from the server and checks the store, switches category and
 * returns a picture path, reopens with the server stopped so only stored pictures can appear,
 * checks a doubled category tap, runs the own-photo picker and crop round trip, and destroys an
 * activity mid-load. Each step relies on what earlier steps left in FavouritesStore, so the order
 * matters. The second test checks that a fetch failing after the server stops writes nothing for
 * that category.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.database.FavouritesStore;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J40: the server's background categories in the strip, a category's pictures from the server and then the store, a tap returns its path; an own photo goes through crop and returns its paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShayariGalleryActivityTest {

    @Test
    public void stripListsTheServersCategoriesPicturesComeFromServerThenStoreAndATapReturnsThePath() throws Exception {
        // startServerWithAppData also caches the server's app data and loads the meta settings, so
        // the gallery finds its categories without the splash screen having run.
        ContentServer server = TestSupport.startServerWithAppData();
        Context context = RuntimeEnvironment.getApplication();
        try {
            ShayariGalleryActivity activity = Robolectric.buildActivity(ShayariGalleryActivity.class).setup().get();
            RecyclerView strip = activity.findViewById(R.id.list_shayari_background_category);
            RecyclerView pictures = activity.findViewById(R.id.list_shayari_background);
            FavouritesStore store = new FavouritesStore(context);
            // Picture URLs are the server's base URL plus files/backgrounds/<category>/, the same
            // strings the store keeps; for example, category "1" gives
            // files/backgrounds/1/bg_blue.png.
            String files = server.getBaseUrl() + "files/backgrounds/";
            // Two rows mean the server fetch for the first category has finished, and only then is
            // the store compared.
            assertTrue(Idle.until(() -> pictures.getAdapter().getItemCount() == 2));
            // The store keeps the pictures under category id "1" in server order, and the offline
            // reopen below depends on them.
            assertEquals(List.of(files + "1/bg_blue.png", files + "1/bg_green.png"), store.getBackgrounds("1"));
            assertEquals(View.VISIBLE, strip.getVisibility());
            assertEquals(2, strip.getAdapter().getItemCount());

            // Both taps land while the rows have no adapter position, so neither may switch
            // category or return a picture, and the gallery must stay open.
            TestSupport.tapBeforeRelayout(strip, 1, R.id.txt_shayari_background); // let go while the lists refresh
            TestSupport.tapBeforeRelayout(pictures, 0, R.id.img_shayari_background);
            assertFalse(activity.isFinishing());
            // row waits for layout again, so this is the refreshed second row, whose label is
            // checked before the click.
            TextView colours = TestSupport.row(strip, 1).findViewById(R.id.txt_shayari_background);
            assertEquals("Colours", colours.getText().toString());
            colours.performClick();
            // The switch is done only when category "2" is stored with two pictures and the
            // progress dialog is gone; tapping earlier could hit a row of the first category.
            assertTrue(Idle.until(() -> store.getBackgrounds("2").size() == 2 && !ShadowDialog.getLatestDialog().isShowing()));
            TestSupport.row(pictures, 0).findViewById(R.id.img_shayari_background).performClick();
            // A picture tap finishes the gallery with RESULT_OK and the picture's URL under
            // shayari_gallery_path; the first row of category 2 is bg_orange.png.
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(files + "2/bg_orange.png", shadowOf(activity).getResultIntent().getStringExtra("shayari_gallery_path"));
        } finally {
            // stopServer also clears api.base.url, so a failing step leaves no server address set
            // for later tests.
            TestSupport.stopServer(server);
        }

        // with the server gone, the next open shows the stored pictures
        ShayariGalleryActivity again = Robolectric.buildActivity(ShayariGalleryActivity.class).setup().get();
        RecyclerView pictures = again.findViewById(R.id.list_shayari_background);
        assertTrue(Idle.until(() -> pictures.getAdapter().getItemCount() == 2));

        // a category tapped twice quickly shows its pictures once
        View colours = TestSupport.row(again.findViewById(R.id.list_shayari_background_category), 1).findViewById(R.id.txt_shayari_background);
        // Only changes after this point are counted, so the initial load is not included.
        int[] changes = TestSupport.changes(pictures);
        // All pool threads are held, so both clicks queue their loads before either runs; counting
        // down releases them together.
        CountDownLatch pool = TestSupport.holdTaskPool();
        colours.performClick();
        colours.performClick();
        pool.countDown();
        // Two change notifications and then two items show that the second click did not append
        // the pictures a second time.
        assertTrue(Idle.until(() -> changes[0] == 2));
        assertEquals(2, pictures.getAdapter().getItemCount());

        // own photo: the picker's picture is copied and cropped, and the crop's paths come back
        again.findViewById(R.id.img_add_photo).performClick();
        // The picker result is delivered back through this same intent, for both the rejected
        // content and the real photo.
        Intent picker = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // content that is no picture: the not-found toast, and no crop
        Uri notPicture = Uri.parse("content://media/external/images/media/8");
        // Three bytes that decode to no picture, registered under a content URI, must bring the
        // not-found toast and start no crop.
        shadowOf(context.getContentResolver()).registerInputStream(notPicture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(again).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(notPicture));
        assertEquals(again.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).peekNextStartedActivity());
        // A 60x40 red PNG written to the app's files directory.
        String photo = TestSupport.picture(60, 40, Color.RED);
        shadowOf(again).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        // The crop gets a copy at a new path under image_uri, never the picker's own file.
        Intent crop = shadowOf(again).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        String copy = crop.getStringExtra("image_uri");
        assertTrue(new File(copy).exists() && !copy.equals(photo));
        // The crop's result extras are passed through unchanged into the gallery's result;
        // /x/crop.png is never opened, so it need not exist.
        shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image_path", copy).putExtra("crop_path", "/x/crop.png"));
        assertTrue(Idle.until(again::isFinishing));
        assertEquals(copy, shadowOf(again).getResultIntent().getStringExtra("image_path"));
        assertEquals("/x/crop.png", shadowOf(again).getResultIntent().getStringExtra("crop_path"));

        // closed while it loads, the screen takes its progress along
        CountDownLatch held = TestSupport.holdTaskPool();
        ActivityController<ShayariGalleryActivity> closed = Robolectric.buildActivity(ShayariGalleryActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the activity must dismiss its dialog; the pool is released afterwards so
        // later tasks get the threads back.
        closed.pause().stop().destroy();
        assertFalse(progress.isShowing());
        held.countDown();
    }

    @Test
    public void aFailedFetchForAnotherCategoryStoresNothingUnderIt() throws Exception {
        ContentServer server = TestSupport.startServerWithAppData();
        try {
            ShayariGalleryActivity activity = Robolectric.buildActivity(ShayariGalleryActivity.class).setup().get();
            // Waiting for both pictures first ensures the first category's fetch is complete
            // before the server goes away.
            TestSupport.list(activity, R.id.list_shayari_background, 2); // the first category, from the server
            server.stop();
            // The count of dialogs shown before the tap is the baseline that untilLoaded measures
            // the tap's loading steps against.
            int shown = ShadowDialog.getShownDialogs().size();
            TestSupport.row(activity.findViewById(R.id.list_shayari_background_category), 1).findViewById(R.id.txt_shayari_background).performClick();
            assertTrue(Idle.untilLoaded(shown, 3)); // the store, the request, then the parse of what it left
            // Category "2" stays empty: the failed request and the parse of what it left add
            // nothing to the store.
            assertEquals(List.of(), new FavouritesStore(RuntimeEnvironment.getApplication()).getBackgrounds("2"));
        } finally {
            TestSupport.stopServer(server);
        }
    }
}
