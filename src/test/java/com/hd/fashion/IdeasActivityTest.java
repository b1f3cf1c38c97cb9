/*
 * Drives the ideas browser under Robolectric against a local content server that is started before
 * each test and stopped after it. File-provider roots are cleared on both sides of every test.
 * Tests open the activity and usually jump to the Hearts subcategory through hearts(). Because
 * loading crosses worker threads and the server, they wait on rows and pictures with
 * TestSupport.list and Idle.until. The detail helpers read state back from the screen: colour
 * gives the centre pixel of the shown bitmap, which serves both as a readiness signal (non-zero)
 * and as a way to tell pictures apart. Some tests stop the server partway through, to check that
 * lists then come from the local store or stay unchanged.
 */
package com.hd.fashion;

import static com.hd.fashion.TestSupport.list;
import static com.hd.fashion.TestSupport.row;
import static com.hd.fashion.TestSupport.tap;
import static com.hd.fashion.TestSupport.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.fcm.MyFirebaseMessagingService;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.gesture.ImageViewHelper;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J47-J52: the ideas browser against the content server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumActivityTest.ScannerShadow.class)
public class IdeasActivityTest {
    /**
     * Created fresh for each test in startServer and stopped by TestSupport.stopServer after it. A
     * test may also stop it itself to make later fetches fail.
     */
    private ContentServer server;
    /**
     * Opens FavouritesStore over the same storage the activity writes, so tests can check what was
     * saved. It also supplies the notification manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Runs both before and after each test, so no file-provider state from one test reaches
        // the next.
        TestSupport.forgetFileProviderRoots();
        // The assertions below rely on what this serves: three main categories, Hearts as
        // subcategory 1011 under 101 with 25 pictures, and ideas with ids such as 501 and 504.
        server = TestSupport.startServerWithAppData();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
        TestSupport.forgetFileProviderRoots();
    }

    private static IdeasActivity open() {
        // setup() takes the activity through create, start and resume, so its first fetch is
        // already under way on return. Callers still have to wait for rows.
        return Robolectric.buildActivity(IdeasActivity.class).setup().get();
    }

    /** The Hearts pictures (25 on the server), their first page shown. */
    private static RecyclerView hearts(IdeasActivity activity) throws InterruptedException {
        // Goes straight to Hearts without tapping categories. list(..., 20) then waits for exactly
        // the first page of 20 of the 25 pictures.
        activity.openSubCategory("101", "1011");
        return list(activity, R.id.list_ideas_list, 20);
    }

    /** Opens the detail screen of a row and waits for its picture. */
    private static ImageView detail(IdeasActivity activity, RecyclerView list, int position) throws InterruptedException {
        // Tapping lay_my_ideas opens the detail screen, whose image view appears only after the
        // transaction runs. The loop then waits a second time for a non-zero centre pixel, because
        // the picture loads asynchronously.
        tap(row(list, position), R.id.lay_my_ideas);
        assertTrue(Idle.until(() -> activity.findViewById(R.id.imgFullPhoto) != null));
        ImageView full = activity.findViewById(R.id.imgFullPhoto);
        assertTrue(Idle.until(() -> colour(full) != 0));
        return full;
    }

    /**
     * Expected location of a downloaded idea: the "Name Photo Editor_<id>_<name>.jpg" file in a
     * subfolder of the external Pictures directory. For example, saved("501", "idea_1") gives
     * …/Name Photo Editor_501_idea_1.jpg, the same file the share test expects behind its content
     * URI.
     */
    private static File saved(String id, String name) {
        return new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Syteria Apps"),
                "Name Photo Editor_" + id + "_" + name + ".jpg");
    }

    @Test
    public void categoriesSubCategoriesFromServerThenStoreAndPicturesInPagesOf20() throws Exception {
        IdeasActivity activity = open();
        // Waits for all three main categories before tapping one.
        RecyclerView main = list(activity, R.id.list_ideas_main_category, 3);
        TestSupport.tapBeforeRelayout(main, 0, R.id.textTitle); // let go while the list refreshes
        // The tap made during the refresh was dropped, so this second tap on row 0 must still open
        // Name Art's subcategories.
        tapCategory(main, 0, "Name Art");
        RecyclerView subs = list(activity, R.id.list_ideas_sub_category, 2);
        FavouritesStore store = new FavouritesStore(context);
        // Read from the store rather than the screen. This proves the fetched subcategories were
        // saved under parent 101, with Flowers second and Hearts first.
        assertEquals("Flowers", store.getCategoriesByParent("101").get(1).category_name);
        tapCategory(subs, 0, "Hearts");

        RecyclerView pictures = list(activity, R.id.list_ideas_list, 20);
        // Waits until the first thumbnail has decoded, so the page is fully loaded before
        // scrolling.
        assertTrue(Idle.until(() -> colour(pictures.getChildAt(0).findViewById(R.id.img_my_ideas)) != 0));
        // Reaching the last row of the first page asks for the next page, which brings the list
        // from 20 to 25 rows.
        pictures.scrollToPosition(19);
        list(activity, R.id.list_ideas_list, 25);
        assertEquals(25, store.getImagesByCategory("1011", "101").size());

        // with the server gone, both lists come from the store
        server.stop();
        // Back leaves the pictures list and returns to the subcategory list.
        activity.onBackPressed();
        tapCategory(list(activity, R.id.list_ideas_sub_category, 2), 0, "Hearts");
        list(activity, R.id.list_ideas_list, 25);
    }

    @Test
    public void aFailedNextPageAddsNoPictures() throws Exception {
        RecyclerView pictures = hearts(open());
        server.stop(); // the device stays online, so scrolling asks for the next page, which fails
        // Counts the dialogs shown so far, so that untilLoaded waits for exactly two new progress
        // dialogs and not ones from the first page.
        int shown = ShadowDialog.getShownDialogs().size();
        pictures.scrollToPosition(19);
        assertTrue(Idle.untilLoaded(shown, 2)); // the request, then the parse of what it left
        // The failed page appends nothing: the count stays at the first page's 20.
        assertEquals(20, pictures.getAdapter().getItemCount());
    }

    @Test
    public void aTappedIdeaPushShowsThatIdeaAfterBrowsing() throws Exception {
        hearts(open()); // the app now holds the Hearts pictures, the first one teal
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // A data push whose icon_url carries the idea as JSON: id 504, name idea_4, and an image
        // path relative to the server. startCommand delivers it to the messaging service.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("title", "New idea").putExtra("message", "Red name art")
                .putExtra("app_url", "https://play.google.com/store/apps/details?id=" + context.getPackageName())
                .putExtra("icon_url", "{\"id\":\"504\",\"name\":\"idea_4\",\"image\":\"files/ideas/idea_red.png\"}")).create().startCommand(0, 1);
        // The service posts the push under notification id 100.
        assertTrue(Idle.until(() -> shadowOf(manager).getNotification(100) != null));
        // Starts a fresh activity from the notification's saved content intent, as tapping it
        // would. That activity must open straight on the detail of the pushed idea, not on the
        // browsing state held before.
        IdeasActivity pushed = Robolectric.buildActivity(IdeasActivity.class,
                shadowOf(shadowOf(manager).getNotification(100).contentIntent).getSavedIntent()).setup().get();
        assertTrue(Idle.until(() -> pushed.findViewById(R.id.imgFullPhoto) != null));
        ImageView full = pushed.findViewById(R.id.imgFullPhoto);
        assertTrue(Idle.until(() -> colour(full) != 0));
        assertEquals(0xFFDC2828, colour(full)); // idea_red.png
    }

    /** The centre pixel of the picture shown, 0 while none is. */
    private static int colour(ImageView view) {
        // Any drawable that is not a BitmapDrawable, or no drawable at all, reads as 0. Callers
        // therefore treat 0 as "nothing loaded yet".
        Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Index 0 of the 3x3 matrix is the x scale, Matrix.MSCALE_X. The zoom test expects it to
        // double.
        return values[0];
    }

    @Test
    public void detailShowsTheFullPictureZoomableAndStepsToTheNextAndPrevious() throws Exception {
        IdeasActivity activity = open();
        ImageView full = detail(activity, hearts(activity), 0);
        int first = colour(full);
        // The detail screen installs an ImageViewHelper as the image's touch listener. Calling
        // onScale directly, with factor 2 and focus (10, 10), stands in for a pinch gesture.
        ImageViewHelper zoom = (ImageViewHelper) shadowOf(full).getOnTouchListener();
        float before = scale(full);
        zoom.onScale(2f, 10f, 10f);
        // The scale must grow by exactly the given factor; for example, 0.5 must become 1.0,
        // within 0.01.
        assertEquals(2 * before, scale(full), 0.01f);

        // The left arrow must show a different, loaded picture. The right arrow must then bring
        // back the first one, so each arrow moves exactly one step.
        activity.findViewById(R.id.img_left_arrow).performClick();
        assertTrue(Idle.until(() -> colour(full) != 0 && colour(full) != first));
        activity.findViewById(R.id.img_right_arrow).performClick();
        assertTrue(Idle.until(() -> colour(full) == first));
    }

    @Test
    public void aFavouriteShowsInTheFavouritesCategoryAndLeavesItWhenToggledOff() throws Exception {
        IdeasActivity activity = open();
        FavouritesStore store = new FavouritesStore(context);
        RecyclerView pictures = hearts(activity);
        // One favourite set from the list row and one from the detail screen; the store must hold
        // both.
        tap(row(pictures, 0), R.id.img_favourite);
        detail(activity, pictures, 1);
        activity.findViewById(R.id.img_favourite).performClick();
        assertEquals(2, store.getFavourites().size());

        // The first back closes the detail screen and the second leaves the pictures list, ending
        // on the main categories.
        activity.onBackPressed();
        activity.onBackPressed();
        // Favourites is the third main category. It must list exactly the two pictures marked
        // above.
        tapCategory(list(activity, R.id.list_ideas_main_category, 3), 2, "Favourites");
        RecyclerView favourites = list(activity, R.id.list_ideas_list, 2);
        tap(row(favourites, 0), R.id.img_favourite);
        tap(row(favourites, 1), R.id.img_favourite);
        // Clearing the heart on both rows removes them from the store, not just from the screen.
        assertTrue(store.getFavourites().isEmpty());
        activity.onBackPressed();
        // Reopening Favourites reloads from the now empty store: zero rows and the no-ideas
        // message.
        tapCategory(list(activity, R.id.list_ideas_main_category, 3), 2, "Favourites");
        list(activity, R.id.list_ideas_list, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_ideas).getVisibility());
    }

    @Test
    public void downloadSavesTheJpegAndTheDetailDeletesItAfterAConfirm() throws Exception {
        IdeasActivity activity = open();
        RecyclerView pictures = hearts(activity);
        File jpeg = saved("501", "idea_1");
        // Downloading from the list row ends with the success toast, and the file written is
        // checked as a JPEG by its FF D8 start-of-image marker.
        tap(row(pictures, 0), R.id.img_download);
        assertTrue(Idle.until(() -> activity.getString(R.string.msg_downloaded_successfully).equals(ShadowToast.getTextOfLatestToast())));
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        assertTrue(bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);

        detail(activity, pictures, 0);
        // On the detail of a picture that is already downloaded, the same button asks for
        // confirmation. The file stays until the positive button is pressed, then it is deleted.
        activity.findViewById(R.id.img_download).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && jpeg.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Idle.until(() -> !jpeg.exists()));
    }

    @Test
    public void shareToAnyWhatsAppInstagramAndSetAsSendTheDownloadedPicture() throws Exception {
        IdeasActivity activity = open();
        detail(activity, hearts(activity), 0);
        // The two arrays line up by index: the generic share, the two app-specific shares (with
        // the package each must target), and "set as", which targets no package.
        int[] buttons = {R.id.img_share, R.id.img_share_what_app, R.id.img_share_instagram, R.id.img_set_image_as};
        String[] packages = {null, "com.whatsapp", "com.instagram.android", null};
        // The FileProvider URI expected for the downloaded idea 501: the authority is the package
        // name plus ".provider", the root is external_files, and spaces in the path are encoded as
        // %20.
        Uri picture = Uri.parse("content://" + activity.getPackageName() + ".provider/external_files/Pictures/Syteria%20Apps/Name%20Photo%20Editor_501_idea_1.jpg");
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each share first downloads the picture, so the started intent may come a little
            // after the click.
            assertTrue(Idle.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
            Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(packages[i], sent.getPackage());
            // The first three buttons send the picture as EXTRA_STREAM with ACTION_SEND. "Set as"
            // uses ACTION_ATTACH_DATA with the picture as the intent's data.
            assertEquals(i < 3 ? Intent.ACTION_SEND : Intent.ACTION_ATTACH_DATA, sent.getAction());
            assertEquals(picture, i < 3 ? sent.getParcelableExtra(Intent.EXTRA_STREAM) : sent.getData());
        }
        // Sharing leaves the downloaded JPEG in place.
        assertTrue(saved("501", "idea_1").exists());
    }

    @Test
    public void editReturnsTheImageUrlAsImagePathAndCropPath() throws Exception {
        IdeasActivity activity = open();
        // Edit on row 1 must return that picture's server URL, not a local file, as both
        // image_path and crop_path, and finish with RESULT_OK.
        tap(row(hearts(activity), 1), R.id.img_edit_image);
        assertTrue(Idle.until(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String url = server.getBaseUrl() + "files/ideas/idea_lime.png";
        assertEquals(url, shadowOf(activity).getResultIntent().getStringExtra("image_path"));
        assertEquals(url, shadowOf(activity).getResultIntent().getStringExtra("crop_path"));
    }
}
