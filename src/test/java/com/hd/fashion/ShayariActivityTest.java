/*
 * Robolectric tests for ShayariActivity against a content server started fresh with app data
 * before every test and stopped after it. They cover the main categories, the server's
 * sub-categories and the 26 Romantic shayari, which load 20 at a time as the list scrolls.
 * Everything fetched is kept in FavouritesStore, so the lists still appear once the server stops.
 * Further tests cover stepping through details with the arrows, favourites, copy, share with its
 * offline dialog, and select mode returning the chosen text. TestSupport helpers wait for a list
 * to show an expected row count and tap views inside rows.
 */
package com.hd.fashion;

import static com.hd.fashion.TestSupport.click;
import static com.hd.fashion.TestSupport.list;
import static com.hd.fashion.TestSupport.row;
import static com.hd.fashion.TestSupport.tap;
import static com.hd.fashion.TestSupport.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.database.FavouritesStore;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J41-J46: the shayari browser against the content server. */
@RunWith(RobolectricTestRunner.class)
public class ShayariActivityTest {
    /**
     * A new server is created for each test. Some tests stop it early to force reads from the
     * store or a failed page.
     */
    private ContentServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServerWithAppData();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /**
     * is_select true opens select mode, where tapping a shayari finishes the activity with its
     * text instead of opening details.
     */
    private static ShayariActivity open(boolean select) {
        return Robolectric.buildActivity(ShayariActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShayariActivity.class)
                .putExtra("is_select", select)).setup().get();
    }

    @Test
    public void categoriesFromMetaDataSubCategoriesFromServerThenStoreShayariInPagesOf20() throws Exception {
        ShayariActivity activity = open(false);
        RecyclerView main = list(activity, R.id.list_main_category, 4);
        // A tap that lands while the list relays out comes first. The normal tap on Love after it
        // must still open that category's sub-categories.
        TestSupport.tapBeforeRelayout(main, 0, R.id.textTitle); // let go while the list refreshes
        tapCategory(main, 0, "Love");
        RecyclerView subs = list(activity, R.id.list_shayari_sub_category, 2);
        FavouritesStore store = new FavouritesStore(context);
        // Sub-categories under parent "1" are stored as they arrive; the second one is Missing
        // You.
        assertEquals("Missing You", store.getSubCategoriesByParent("1").get(1).name);
        tapCategory(subs, 0, "Romantic");

        // The first page holds 20 of Romantic's 26 rows, starting with line(1).
        RecyclerView shayari = list(activity, R.id.list_shayari, 20);
        assertEquals(line(1), ((TextView) row(shayari, 0).findViewById(R.id.txt_my_shayari)).getText().toString());
        // Scrolling to row 19, the last of page one, fetches the next page and brings the list to
        // 26. The store then holds all 26 for category "11" under parent "1".
        shayari.scrollToPosition(19);
        list(activity, R.id.list_shayari, 26);
        assertEquals(26, store.getShayarisByCategory("11", "1").size());

        // with the server gone, both lists come from the store
        server.stop();
        // With the server stopped, going back and reopening Romantic still shows both
        // sub-categories and all 26 rows, now read from the store.
        activity.onBackPressed();
        tapCategory(list(activity, R.id.list_shayari_sub_category, 2), 0, "Romantic");
        list(activity, R.id.list_shayari, 26);
    }

    @Test
    public void aFailedNextPageAddsNoRows() throws Exception {
        RecyclerView shayari = romantic(open(false));
        server.stop(); // the device stays online, so scrolling asks for the next page, which fails
        // The count of dialogs shown so far is the baseline that Idle.untilLoaded waits from.
        int shown = ShadowDialog.getShownDialogs().size();
        shayari.scrollToPosition(19);
        assertTrue(Idle.untilLoaded(shown, 2)); // the request, then the parse of what it left
        // The count stays at 20 because the failed page adds nothing.
        assertEquals(20, shayari.getAdapter().getItemCount());
    }

    /** A list of the Romantic shayari (26 on the server), its first page shown. */
    private static RecyclerView romantic(ShayariActivity activity) throws InterruptedException {
        // Opens sub-category "11" of category "1" (Romantic) directly, skipping the category taps.
        activity.showShayariList("1", "11");
        return list(activity, R.id.list_shayari, 20);
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_shayari)).getText().toString();
    }

    /**
     * Builds the expected text of the n-th Romantic shayari; for example, line(3) is "Romantic 3"
     * then a newline and "your smile lights my way".
     */
    private static String line(int number) {
        return "Romantic " + number + "\nyour smile lights my way";
    }

    @Test
    public void detailsStepToTheNextAndPreviousShayariAndStopAtTheEnds() throws Exception {
        ShayariActivity activity = open(false);
        RecyclerView shayari = romantic(activity);
        tap(row(shayari, 0), R.id.lay_my_shayari);
        // Waits until the details view has been shown.
        assertTrue(Idle.until(() -> activity.findViewById(R.id.txt_shayari) != null));
        assertEquals(line(1), text(activity));
        // The right arrow steps backward, so on the first shayari it stays at line(1). The left
        // arrow steps forward to line(2).
        click(activity, R.id.img_right_arrow);
        assertEquals(line(1), text(activity));
        click(activity, R.id.img_left_arrow);
        assertEquals(line(2), text(activity));

        activity.onBackPressed();
        RecyclerView again = list(activity, R.id.list_shayari, 20);
        // To open the last item, row 19 pulls in page two, then the list scrolls to row 25 so that
        // row exists to be tapped.
        again.scrollToPosition(19);
        list(activity, R.id.list_shayari, 26).scrollToPosition(25);
        tap(row(again, 25), R.id.lay_my_shayari);
        assertTrue(Idle.until(() -> activity.findViewById(R.id.txt_shayari) != null));
        // On the last shayari the left arrow stays at line(26), and the right arrow goes back to
        // line(25).
        click(activity, R.id.img_left_arrow);
        assertEquals(line(26), text(activity));
        click(activity, R.id.img_right_arrow);
        assertEquals(line(25), text(activity));
    }

    @Test
    public void aFavouriteShowsInTheFavouritesCategoryAndLeavesItWhenToggledOff() throws Exception {
        ShayariActivity activity = open(false);
        FavouritesStore store = new FavouritesStore(context);
        RecyclerView shayari = romantic(activity);
        // One favourite is toggled from the list row and a second from the details screen; the
        // store must hold both.
        tap(row(shayari, 0), R.id.img_favourite);
        tap(row(shayari, 1), R.id.lay_my_shayari);
        assertTrue(Idle.until(() -> activity.findViewById(R.id.txt_shayari) != null));
        click(activity, R.id.img_favourite);
        assertEquals(2, store.getAllFavourites().size());

        activity.onBackPressed();
        // Two backs leave details and the shayari list, reaching the main categories, where index
        // 3 is Favourites.
        activity.onBackPressed();
        tapCategory(list(activity, R.id.list_main_category, 4), 3, "Favourites");
        RecyclerView favourites = list(activity, R.id.list_shayari, 2);
        // Toggling off both rows in the favourites list empties the store. Reopening Favourites
        // then shows no rows and makes the no-shayari message visible.
        tap(row(favourites, 0), R.id.img_favourite);
        tap(row(favourites, 1), R.id.img_favourite);
        assertTrue(store.getAllFavourites().isEmpty());
        activity.onBackPressed();
        tapCategory(list(activity, R.id.list_main_category, 4), 3, "Favourites");
        list(activity, R.id.list_shayari, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_shayari).getVisibility());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        ShayariActivity activity = open(false);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        RecyclerView shayari = romantic(activity);
        tap(row(shayari, 0), R.id.img_copy_to_clipboard);
        assertEquals(line(1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(row(shayari, 1), R.id.lay_my_shayari);
        assertTrue(Idle.until(() -> activity.findViewById(R.id.txt_shayari) != null));
        click(activity, R.id.img_copy_to_clipboard);
        assertEquals(line(2), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareSendsTheTextWithTheFromLinkAndOfflineShowsTheConnectionDialog() throws Exception {
        ShayariActivity activity = open(false);
        RecyclerView shayari = romantic(activity);
        int[] buttons = {R.id.img_share, R.id.img_share_whatup, R.id.img_share_instagram, R.id.img_share_twitter};
        // The null entry is the generic share, which names no package.
        String[] packages = {null, "com.whatsapp", "com.instagram.android", "com.twitter.android.lite"};
        for (int i = 0; i < buttons.length; i++) {
            tap(row(shayari, 0), buttons[i]);
            // A short idle lets the share click run before the started intent is read.
            Idle.forMillis(10);
            Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            // Every share sends the shayari text followed by a From line with this app's store
            // link.
            assertEquals(line(1) + "\n From : https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                    sent.getStringExtra(Intent.EXTRA_TEXT));
        }

        // Offline, the same share shows an AlertDialog and starts no activity.
        TestSupport.online(false);
        tap(row(shayari, 0), R.id.img_share);
        Idle.forMillis(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void selectModeReturnsTheTappedTextAsShayariPath() throws Exception {
        ShayariActivity activity = open(true);
        // Tapping row 2 in select mode finishes with RESULT_OK and returns the third shayari's
        // text in shayari_path.
        tap(row(romantic(activity), 2), R.id.lay_my_shayari);
        assertTrue(Idle.until(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(line(3), shadowOf(activity).getResultIntent().getStringExtra("shayari_path"));
    }
}
