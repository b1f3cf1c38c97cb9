/*
 * Robolectric tests of AlbumActivity on real files. JPEGs are written into a subfolder of the
 * app's external Pictures directory, the activity is built, and its list is read through the
 * TestSupport helpers. The first test covers the empty-album text and the row order. The second
 * walks one row through set-as, delete with confirmation, the full view and sharing. ScannerShadow
 * stands in for the media scanner, so each scan completes at once with no content Uri.
 */
package com.hd.fashion;

import static com.hd.fashion.TestSupport.list;
import static com.hd.fashion.TestSupport.row;
import static com.hd.fashion.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.album.AlbumDetailsFragment;
import com.syteria.name.photo.editor.gesture.ImageViewHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumActivityTest.ScannerShadow.class)
public class AlbumActivityTest {

    /** The media scanner answers each scan with no content Uri, as it does for app storage. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        /**
         * Every path is reported complete synchronously on the calling thread with a null Uri, and
         * a null callback is simply ignored.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null) {
                for (String path : paths) {
                    callback.onScanCompleted(path, null);
                }
            }
        }
    }

    private static File photoDir() {
        // The mkdirs result is ignored because the folder may already exist from an earlier save.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Syteria Apps");
        dir.mkdirs();
        return dir;
    }

    private static File save(String name) throws Exception {
        File file = new File(photoDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 x 8 bitmap encoded as JPEG is enough for a real, decodable picture file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void listsTheSavedPicturesNewestFirstOrTheEmptyText() throws Exception {
        AlbumActivity empty = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // This activity is built before any file is saved, so its album is empty and the no-data
        // text has to become visible.
        assertTrue(Idle.until(() -> empty.findViewById(R.id.txt_no_album_data) != null
                && empty.findViewById(R.id.txt_no_album_data).getVisibility() == View.VISIBLE));

        File older = save("Name Photo Editor_1700000000.jpg");
        File newer = save("Name Photo Editor_1700000500.jpg");
        // The name lacks the common prefix, and the list holding only two rows shows that it is
        // left out.
        save("IMG_other.jpg");
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = list(activity, R.id.list_my_album, 2);
        // The tag is the file's absolute path, and the file saved later, with the larger number in
        // its name, comes first.
        assertEquals(newer.getAbsolutePath(), row(list, 0).findViewById(R.id.lay_my_ideas).getTag());
        assertEquals(older.getAbsolutePath(), row(list, 1).findViewById(R.id.lay_my_ideas).getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_album_data).getVisibility());
    }

    @Test
    public void onePictureOpensSharesSetsAsAndDeletes() throws Exception {
        File kept = save("Name Photo Editor_1700000000.jpg");
        File deleted = save("Name Photo Editor_1700000500.jpg");
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = list(activity, R.id.list_my_album, 2);

        // Set as: the attach intent with the picture.
        tap(row(list, 0), R.id.img_setimageas);
        // The main looper is idled so that the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent attach = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Row 0 is the newer picture, so the attach intent carries the file that is deleted next.
        assertTrue(attach.getData().getPath().endsWith(deleted.getName()));

        // Delete after the confirm: the file goes and the list reloads.
        String path = (String) row(list, 0).findViewById(R.id.img_download).getTag();
        tap(row(list, 0), R.id.img_download);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tap only asks: the file still exists while the confirmation dialog shows.
        assertTrue(confirm.isShowing() && deleted.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for a single row confirms that the list reloaded after the positive button.
        list(activity, R.id.list_my_album, 1);
        assertEquals(deleted.getAbsolutePath(), path);
        assertFalse(deleted.exists());

        // Open: the full view, zoomable, with the picture.
        tap(row(list(activity, R.id.list_my_album, 1), 0), R.id.lay_my_ideas);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AlbumDetailsFragment.tagName()));
        ImageView full = activity.findViewById(R.id.imgFullPhoto);
        // The drawable arrives asynchronously, so the test waits for it before checking the view.
        assertTrue(Idle.until(() -> full.getDrawable() != null));
        assertEquals(ImageView.ScaleType.MATRIX, full.getScaleType());
        // The MATRIX scale type together with the ImageViewHelper touch listener is what makes the
        // full view zoomable.
        assertTrue(shadowOf(full).getOnTouchListener() instanceof ImageViewHelper);

        // Share: a send intent carrying the file.
        activity.findViewById(R.id.img_share_other).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(kept.getName()));
    }
}
