/*
 * Tests the home screen's buttons in SplashActivity against a local content server, which
 * TestSupport starts before each test and stops after it. Each test builds a home whose sync is
 * done, which shows as two rows in the more-apps list. It then taps a button, takes the started
 * intent and checks its target and extras. For screens that hand back a picture or text, a result
 * is fed in with receiveResult and the editor intent that follows is checked. Some tests edit the
 * cached sync answer and ad values in the package-named preferences to change what the home shows.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.syteria.name.photo.editor.R;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home buttons after the data sync: J5-J16. Where an interstitial comes first, each waits for the navigation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlbumActivityTest.ScannerShadow.class)
public class HomeButtonsTest {
    private ContentServer server;
    private SplashActivity home;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preference file named after the package is where these tests read and change the cached
     * sync answer and the ad values.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * The package id is appended to this prefix to compare against the data of the intents that
     * open store pages.
     */
    private final String store = "market://details?id=";

    @Before
    public void openHome() throws Exception {
        server = TestSupport.startServer();
        home = syncedHome();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    private static SplashActivity syncedHome() throws InterruptedException {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView apps = home.findViewById(R.id.list_more_apps);
        // Two more-apps rows mean the sync answer has been applied, and the tests rely on that
        // before tapping anything.
        assertTrue(Idle.until(() -> apps.getAdapter().getItemCount() == 2));
        return home;
    }

    private Intent tap(int id) throws InterruptedException {
        home.findViewById(id).performClick();
        return next();
    }

    private Intent next() throws InterruptedException {
        // Peeking leaves the intent in place, so the get that follows consumes that same intent
        // and no other.
        assertTrue(Idle.until(() -> shadowOf(home).peekNextStartedActivity() != null));
        return shadowOf(home).getNextStartedActivity();
    }

    private Intent editorAfter(Intent request, Intent result) throws InterruptedException {
        // The request is answered with RESULT_OK as if its screen had returned, and the next
        // started screen must be the editor.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        Intent editor = next();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private AlertDialog dialog() throws InterruptedException {
        // The dialog may appear later, so the wait lasts until the latest dialog exists and is
        // showing.
        assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shayariOpensTheBrowserAndItsTextOpensTheEditor() throws Exception {
        Intent shayari = tap(R.id.img_lets_start);
        assertEquals(ShayariActivity.class.getName(), screen(shayari));
        // The default of true makes the check fail when the extra is absent; the browser opens in
        // non-selecting mode.
        assertFalse(shayari.getBooleanExtra("is_select", true));
        // The text returned as shayari_path reaches the editor as text_path.
        assertEquals("Dil se", editorAfter(shayari, new Intent().putExtra("shayari_path", "Dil se")).getStringExtra("text_path"));
    }

    @Test
    public void backgroundsOpensTheGalleryOrThePickerAndThePictureOpensTheEditor() throws Exception {
        Intent gallery = tap(R.id.img_backgrounds);
        assertEquals(ShayariGalleryActivity.class.getName(), screen(gallery));
        String picture = server.getBaseUrl() + "files/backgrounds/1/bg_blue.png";
        // The picked URL goes to the editor as both image_path and crop_path, with no crop step
        // between.
        Intent editor = editorAfter(gallery, new Intent().putExtra("shayari_gallery_path", picture));
        assertEquals(picture, editor.getStringExtra("image_path"));
        assertEquals(picture, editor.getStringExtra("crop_path"));

        // commit writes synchronously, so the next tap already sees metadata reduced to "{}" and
        // falls back to the system picker.
        prefs.edit().putString("meta_data", "{}").commit();
        assertEquals(Intent.ACTION_GET_CONTENT, tap(R.id.img_backgrounds).getAction());
    }

    private static int width(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    @Test
    public void myGalleryPicksCopiesAndCropsThePictureThenOpensTheEditor() throws Exception {
        Intent picker = tap(R.id.img_my_gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // A 120 x 80 picture, whose two sizes are told apart by the width checks below.
        File photo = new File(TestSupport.picture(120, 80, Color.RED));
        // with no folder to copy it into (a file stands where it goes), the pick ends in the not-found toast
        File camera = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Camera");
        // createNewFile has to succeed, which proves the plain file blocking the copy folder is in
        // place before the pick.
        assertTrue(camera.createNewFile());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
        // The blocker is removed here so that the last pick of the same photo can be copied.
        assertTrue(camera.delete());
        // content that is no picture ends in the same toast
        ShadowToast.reset();
        Uri notPicture = Uri.parse("content://media/external/images/media/8");
        // Three bytes that do not decode as an image.
        shadowOf(app.getContentResolver()).registerInputStream(notPicture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(notPicture));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());

        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = next();
        assertEquals(CropActivity.class.getName(), screen(crop));
        String copy = crop.getStringExtra("image_uri");
        // The copy keeps the source width of 120.
        assertEquals(120, width(copy));

        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        CropImageView cropView = cropper.findViewById(R.id.crop_image_view);
        assertTrue(Idle.until(() -> cropView.getDrawable() != null));
        cropper.findViewById(R.id.img_crop_done).performClick();
        assertTrue(Idle.until(cropper::isFinishing));
        Intent editor = editorAfter(crop, shadowOf(cropper).getResultIntent());
        assertEquals(copy, editor.getStringExtra("image_path"));
        // The crop is 80 wide while the copy is 120, so the editor gets the cropped file in
        // crop_path and the uncropped copy in image_path.
        assertEquals(80, width(editor.getStringExtra("crop_path")));
    }

    @Test
    public void myWorkOpensTheAlbum() throws Exception {
        assertEquals(AlbumActivity.class.getName(), screen(tap(R.id.img_my_work)));
    }

    @Test
    public void ideasOpensTheBrowserAndItsPictureOpensTheEditor() throws Exception {
        Intent ideas = tap(R.id.img_my_ideas);
        assertEquals(IdeasActivity.class.getName(), screen(ideas));
        Intent editor = editorAfter(ideas, new Intent().putExtra("image_path", "/x/idea.png").putExtra("crop_path", "/x/idea_crop.png"));
        assertEquals("/x/idea.png", editor.getStringExtra("image_path"));
        assertEquals("/x/idea_crop.png", editor.getStringExtra("crop_path"));
    }

    @Test
    public void rateShowsTheDialogThenTheStorePage() throws Exception {
        home.findViewById(R.id.img_rate).performClick();
        AlertDialog rate = dialog();
        // The expected message is the rate text formatted with the app name.
        assertEquals(app.getString(R.string.msg_rate_us_desc, app.getString(R.string.app_name)), TestSupport.message(rate));
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(store + app.getPackageName(), next().getDataString());
    }

    @Test
    public void shareAppSendsTheLinkOrOfflineShowsTheConnectionDialog() throws Exception {
        Intent chooser = tap(R.id.img_share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with this package's store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));

        // Once offline, the same button must show the connection dialog and start nothing.
        TestSupport.online(false);
        home.findViewById(R.id.img_share).performClick();
        assertEquals(app.getString(R.string.msg_connection_not_available), TestSupport.message(dialog()));
        // The chooser started earlier was already consumed by tap(), so null here means the
        // offline tap started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void feedbackOpensAMailDraft() throws Exception {
        Intent mail = tap(R.id.img_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void settingsOpensTheSettingsScreen() throws Exception {
        assertEquals(SettingActivity.class.getName(), screen(tap(R.id.img_settings)));
    }

    @Test
    public void aTappedMoreAppOpensItsStorePage() throws Exception {
        TestSupport.tapBeforeRelayout(home.findViewById(R.id.list_more_apps), 1, R.id.img_more_app); // let go while the list refreshes
        TestSupport.tap(TestSupport.row(home.findViewById(R.id.list_more_apps), 1), R.id.img_more_app);
        // next() takes the first started intent, so whichever tap opened it, that first intent
        // must be row 1's store page.
        assertEquals(store + "com.example.stickers", next().getDataString());
    }

    @Test
    public void privacyPolicyShowsThePolicyPage() throws Exception {
        Intent page = tap(R.id.txt_privacy_policy);
        assertEquals(WebViewActivity.class.getName(), screen(page));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView's last loaded URL must equal the policy URL string resource.
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void videoShownWithAdsOnAddsAdFreeTimeAfterTheRewardedAd() throws Exception {
        View video = home.findViewById(R.id.img_video_ads);
        // The synced answer has ads on, so the video button is visible.
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rewarded flow writes 600000 to the temporary interval preference and stamps the time
        // of that load; the wait lasts until the first value is there.
        assertTrue(Idle.until(() -> prefs.getLong("rewarded_video_ad_impressions_interval_temp", 0L) == 600000L));
        assertTrue(prefs.getLong("rewarded_video_ad_previous_load_add_timemills", 0L) > 0L);

        // ads off in the (fresh) cached answer: no video button
        prefs.edit().putString("last_responce_data", prefs.getString("last_responce_data", "").replace("\"add_data\":4", "\"add_data\":0")).commit();
        assertEquals(View.GONE, syncedHome().findViewById(R.id.img_video_ads).getVisibility());
    }
}
