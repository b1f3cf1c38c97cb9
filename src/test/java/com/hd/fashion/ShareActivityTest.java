/*
 * Robolectric test for ShareActivity, opened with image_uri set to the absolute path of a small
 * file in the app's files directory. One test clicks each share button and checks the started
 * intent's action, target package, FileProvider content URI and jpg type. It then checks that text
 * was put on the clipboard and that Done finishes with RESULT_OK. The other test goes offline: a
 * button shows a dialog and starts nothing, and back returns RESULT_CANCELED with the same path.
 * AlbumActivityTest.ScannerShadow is installed for both tests.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syteria.name.photo.editor.R;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J37: each share button sends the picture to its app, Done returns OK; offline nothing is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumActivityTest.ScannerShadow.class)
public class ShareActivityTest {

    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    private ShareActivity open(File picture) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent(context, ShareActivity.class).putExtra("image_uri", picture.getAbsolutePath())).setup().get();
    }

    private File picture() throws Exception {
        // The space in this file name appears percent-encoded as %20 in the expected content URI
        // below.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Name Photo Editor_1.jpg");
        // The file only needs to exist with some content; three bytes are enough to be shared.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        return picture;
    }

    @Test
    public void eachButtonSendsThePictureToItsAppAndDoneReturnsOk() throws Exception {
        ShareActivity activity = open(picture());
        ShadowActivity shadow = shadowOf(activity);
        // These four arrays are parallel by index. The null package is the generic share button,
        // which names no target app.
        int[] buttons = {R.id.img_share_what_up, R.id.img_share_facebook, R.id.img_share_instagram, R.id.img_share_other};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_SEND, Intent.ACTION_SEND};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(activity.getMainLooper()).idle();
            Intent sent = shadow.getNextStartedActivityForResult().intent;
            assertEquals(actions[i], sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            // Facebook (index 1) is sent with ACTION_SEND_MULTIPLE, so its stream is the first
            // entry of a Uri list. The other buttons carry a single Uri extra.
            Uri stream = i == 1 ? sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0) : sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.syteria.name.photo.editor.provider/files/Name%20Photo%20Editor_1.jpg", stream.toString());
            assertEquals("image/jpg", sent.getType());
        }
        // Sharing also puts text on the clipboard; only that it is non-empty is checked.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);

        activity.findViewById(R.id.img_share_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void offlineShowsTheConnectionDialogAndBackHandsThePictureBack() throws Exception {
        File picture = picture();
        ShareActivity activity = open(picture);
        // Going offline after setup lets the activity open normally, so only the click sees no
        // connection.
        TestSupport.online(false);

        activity.findViewById(R.id.img_share_what_up).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Back with the picture still unshared returns RESULT_CANCELED, but hands the same file
        // path back in image_uri.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(picture.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("image_uri"));
    }
}
