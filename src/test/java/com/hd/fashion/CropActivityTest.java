/*
 * Runs Robolectric with native graphics so that bitmaps hold real pixels. A 300 x 200 PNG is saved
 * and opened in CropActivity. The test picks one ratio and then another, turns the image, presses
 * done, and decodes the returned crop to check its size and where the two colours landed. A second
 * launch, pointing at a file that was never written, checks that no dialog is left showing.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.isseiaoki.simplecropview.CropImageView;
import com.syteria.name.photo.editor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J36: a picture cropped 1:1 after a clockwise turn comes back as a square PNG with both paths; a photo that is gone leaves the screen free. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Test
    public void squareCropOfATurnedPictureReturnsCropPathAndImagePath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 300 x 200: the top half red, the bottom half blue
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Rows 0 to 99 become red, and the blue fill set just before stays on rows 100 to 199.
        new Canvas(source).drawRect(0, 0, 300, 100, red);
        File picture = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(context, CropActivity.class).putExtra("image_uri", picture.getAbsolutePath())).setup().get();
        CropImageView cropView = activity.findViewById(R.id.crop_image_view);
        // The crop view loads the picture asynchronously, so the buttons are pressed only once it
        // has a drawable.
        assertTrue(Idle.until(() -> cropView.getDrawable() != null));

        // 16:9 is picked before 1:1, so the square result shows that the last ratio chosen
        // replaces the earlier one.
        activity.findViewById(R.id.lay_crop_16_9).performClick();
        activity.findViewById(R.id.lay_crop_11).performClick();
        // After the clockwise turn the image is 200 wide and 300 tall, so a 1:1 frame is at most
        // 200 x 200, the size asserted below.
        activity.findViewById(R.id.img_rotate_clockwise).performClick();
        activity.findViewById(R.id.img_crop_done).performClick();
        // The result is read only once the activity is finishing, after the crop has been written.
        assertTrue(Idle.until(activity::isFinishing));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // image_path returns the input path unchanged, while crop_path names the new file that is
        // decoded below.
        assertEquals(picture.getAbsolutePath(), result.getStringExtra("image_path"));
        Bitmap crop;
        try (FileInputStream in = new FileInputStream(result.getStringExtra("crop_path"))) {
            crop = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, crop.getWidth());
        assertEquals(200, crop.getHeight());
        // turned clockwise, the red top lies on the right
        assertEquals(Color.BLUE, crop.getPixel(20, 100));
        assertEquals(Color.RED, crop.getPixel(180, 100));

        // a device photo that is gone leaves no loading over the screen
        Robolectric.buildActivity(CropActivity.class, new Intent(context, CropActivity.class)
                .putExtra("image_uri", "/storage/emulated/0/DCIM/Camera/gone.jpg")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown must be closed by now, so any loading dialog opened for the failed
        // load was dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
