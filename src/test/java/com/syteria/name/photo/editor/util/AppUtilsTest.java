package com.syteria.name.photo.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.objects.ImageData;

import java.io.File;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AppUtils rules the downloads, the album and the start-up clearing rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void savedPhotoNameAndFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ImageData data = new ImageData();
        data.id = "7";
        data.name = "rose";
        assertFalse(AppUtils.isPhotoInSdCard(activity, data));
        assertNull(AppUtils.findPhotoPath(activity, data));

        File dir = new File(AppUtils.getPhotoDirectory(activity));
        assertEquals("Syteria Apps", dir.getName());
        File photo = new File(dir, "Name Photo Editor_7_rose.jpg");
        assertTrue(photo.createNewFile() && new File(dir, "other.jpg").createNewFile());
        assertTrue(AppUtils.isPhotoInSdCard(activity, data));
        assertEquals(photo.getAbsolutePath(), AppUtils.findPhotoPath(activity, data));
        assertEquals(1, AppUtils.listSavedPhotos(activity).size());
    }

    @Test
    public void daysBetweenCountsWholeDays() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(31, AppUtils.daysBetween("2024-03-01", "2024-04-01"));
            assertEquals(-2, AppUtils.daysBetween("2024-01-03", "2024-01-01"));
            assertEquals(0, AppUtils.daysBetween("", "2024-01-01"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deviceIdKeptAcrossStartUpClearing() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        String id = AppUtils.getDeviceId(activity);
        assertEquals(id, AppUtils.getDeviceId(activity));
        AppUtils.saveStringPref(activity, "meta_data", "{}");

        // As the start-up clearing does it: read the id, clear, write it back.
        AppUtils.clearPreferences(activity);
        AppUtils.saveStringPref(activity, "device_id", id);
        assertEquals("", AppUtils.getStringPref(activity, "meta_data", ""));
        assertEquals(id, AppUtils.getDeviceId(activity));
    }
}
