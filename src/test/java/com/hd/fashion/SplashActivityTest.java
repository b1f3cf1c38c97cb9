/*
 * Drives StartActivity and SplashActivity under Robolectric, with a fresh content server started
 * before each test and stopped after it. The tests cover the start screen's tapped and timed
 * hand-off to home, the data sync into SharedPreferences with its offline fallback to a cached
 * answer, the start-up clearing of stored data by version and date, the update dialog read from a
 * cached answer, and leaving by pressing back twice. The shared state is the preferences file
 * named after the package: tests seed keys, open home through the home helper, and read the keys
 * back, so each step's seeding decides what home does next.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.util.AppUtils;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 start screen, J2 data sync, J3 start-up clearing, J4 update notice, J17 back to leave. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Assigned anew for each test by startServer.
     */
    private ContentServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the same file the app reads, so keys seeded here are what the activities see.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /**
     * setup takes the activity through create, start and resume, and then 200 ms are let pass for
     * start-up work; a null intent stands for a plain launch.
     */
    private SplashActivity home(Intent intent) {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Idle.forMillis(200);
        return home;
    }

    @Test
    public void startShowsItsPictureAndATapOrThreeSecondsOpensHome() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView picture = start.findViewById(R.id.img_splash_start);
        assertNotNull(picture.getDrawable());
        // The tap starts home at once, and after a further 3000 ms nothing else has been started,
        // so the timer does not open a second home.
        picture.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        Idle.forMillis(3000);
        assertNull(shadowOf(start).getNextStartedActivity());

        StartActivity waiting = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 2900 ms is not yet enough; the further 100 ms reaches the 3000 ms at which home opens.
        Idle.forMillis(2900);
        assertNull(shadowOf(waiting).getNextStartedActivity());
        Idle.forMillis(100);
        assertEquals(SplashActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSyncsTheAppDataOrBuildsFromTheCacheOffline() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.img_splash_start).performClick();
        SplashActivity home = home(shadowOf(start).getNextStartedActivity());
        RecyclerView apps = home.findViewById(R.id.list_more_apps);
        // Two more-apps rows are the sign that the sync has finished and its answer was applied.
        assertTrue(Idle.until(() -> apps.getAdapter().getItemCount() == 2));
        // The messaging token is stored under "token".
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), prefs.getString("token", ""));
        assertTrue(prefs.getString("last_responce_data", "").contains("com.example.stickers"));
        assertEquals(4, prefs.getInt("add_data", 0));
        // 3600000 ms is one hour (60 × 60 × 1000).
        assertEquals(3600000L, prefs.getLong("last_update_data_interval", 0L));
        // meta_data is stored as JSON and parses back with Gson into the two background
        // categories.
        MetaDataCategory meta = new Gson().fromJson(prefs.getString("meta_data", ""), MetaDataCategory.class);
        assertEquals(2, meta.shayariBackgroundCategoryDataArrayList.size());

        // offline, a stale cached answer still builds home
        TestSupport.online(false);
        // Only the raw answer in last_responce_data is kept, so the two assertions below show that
        // home rebuilt add_data and meta_data from it while offline.
        prefs.edit().remove("last_responce_update_date").remove("meta_data").remove("add_data").commit();
        RecyclerView cachedApps = home(null).findViewById(R.id.list_more_apps);
        assertEquals(2, cachedApps.getAdapter().getItemCount());
        assertEquals(4, prefs.getInt("add_data", 0));
        assertTrue(prefs.getString("meta_data", "").contains("Nature"));

        // offline with no answer at all: the connection dialog
        prefs.edit().remove("last_responce_data").commit();
        home(null);
        assertEquals(app.getString(R.string.msg_connection_not_available), TestSupport.message(ShadowDialog.getLatestDialog()));
    }

    /**
     * Plants one marker in every store the start-up clearing touches: a preference, a file under
     * Directory/backgrounds, a FavouritesStore row, and ImageLoader memory and disk cache entries.
     * device_id is seeded as a control that must survive. A null lastClear leaves update_version_1
     * unset, which makes the launch the first of the version.
     */
    private void seedData(String lastClear) throws Exception {
        prefs.edit().putString("device_id", "device-1").putString("user_setting", "yes").commit();
        if (lastClear != null) {
            prefs.edit().putBoolean("update_version_1", false).putString("last_user_update", lastClear).commit();
        }
        File dir = new File(app.getFilesDir(), "Directory/backgrounds");
        dir.mkdirs();
        Files.write(new File(dir, "bg.png").toPath(), new byte[]{1});
        new FavouritesStore(app).insertBackground("1", "bg.png");
        ImageLoader.getInstance().getMemoryCache().put("icon_4x4", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Files.write(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "icon").toPath(), new byte[]{1});
    }

    /**
     * Every marker is checked against the same expectation, so a partial clear fails; device_id
     * must remain in both cases.
     */
    private void assertCleared(boolean cleared) {
        assertEquals(cleared, !prefs.contains("user_setting"));
        assertEquals("device-1", prefs.getString("device_id", ""));
        assertEquals(cleared, !new File(app.getFilesDir(), "Directory").exists());
        assertEquals(cleared, new FavouritesStore(app).getBackgrounds("1").isEmpty());
        assertEquals(cleared, ImageLoader.getInstance().getMemoryCache().get("icon_4x4") == null);
        assertEquals(cleared, !new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "icon").exists());
    }

    @Test
    public void firstLaunchOfTheVersionOrADayGapOverTheCountClearsTheStoredData() throws Exception {
        TestSupport.online(false);
        seedData(null);
        home(null);
        assertCleared(true);
        // After the first launch update_version_1 is false, so later launches are cleared only by
        // the date check.
        assertFalse(prefs.getBoolean("update_version_1", true));

        // One day is 86,400,000 ms.
        long day = 24 * 3600 * 1000L;
        // A last clear three days back clears the data, while one day back keeps it; the cut-off
        // lies between these two gaps.
        seedData(AppUtils.formatDate(System.currentTimeMillis() - 3 * day, "dd-MM-yyyy"));
        home(null);
        assertCleared(true);

        seedData(AppUtils.formatDate(System.currentTimeMillis() - day, "dd-MM-yyyy"));
        home(null);
        assertCleared(false);
    }

    /**
     * Reads the stub server's answer, sets update_app and update_url, marks the version as seen
     * and today as the last clear so that no clearing happens, and caches it as the answer that an
     * offline home will use.
     */
    private void cacheAnswer(int updateApp) throws Exception {
        JsonObject answer = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/app.json")), "UTF-8")).getAsJsonObject();
        answer.addProperty("update_app", updateApp);
        answer.addProperty("update_url", "https://example.com/update");
        prefs.edit().putBoolean("update_version_1", false)
                .putString("last_user_update", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"))
                .putString("last_responce_data", answer.toString()).commit();
    }

    @Test
    public void anAnnouncedUpdateShowsTheDialogAndAForcedOneClosesHome() throws Exception {
        TestSupport.online(false);
        cacheAnswer(1);
        SplashActivity home = home(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_app_update), TestSupport.message(dialog));
        // With update_app 1 the positive button opens the update URL as the intent's data, and
        // home stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.forMillis(100);
        assertEquals("https://example.com/update", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.isFinishing());

        cacheAnswer(2);
        // With update_app 2 the negative button finishes home with RESULT_OK.
        SplashActivity forced = home(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Idle.forMillis(100);
        assertTrue(forced.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forced).getResultCode());
    }

    @Test
    public void backOnceShowsTheExitToastAndTwiceWithinThreeSecondsLeavesTheApp() {
        TestSupport.online(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Home is reached through the 3 s timer, with no tap.
        Idle.forMillis(3000);
        Intent toHome = shadowOf(start).getNextStartedActivity();
        SplashActivity home = home(toHome);
        home.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // 3100 ms is past the three-second window, so this back press only shows the toast again.
        Idle.forMillis(3100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // 2000 ms later the press falls inside the window, so home finishes.
        Idle.forMillis(2000);
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Home's result code is handed back to StartActivity, which then finishes as well, so the
        // app is left entirely.
        shadowOf(start).receiveResult(toHome, shadowOf(home).getResultCode(), null);
        assertTrue(start.isFinishing());
    }
}
