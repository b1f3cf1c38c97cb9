/*
 * Checks application start-up and the ad flow on the ideas browser. The first test reads the saved
 * user agent, then reruns onCreate to initialise the process-wide image loader again. The second
 * loads ad settings from a content server. It then drives the banner, the app-open ad and the
 * interstitial through activity lifecycle steps and an edit tap, reading their timestamps from the
 * package-named preferences.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AdHelper;

import contentserver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J21 (ads where a screen built on LocalBaseActivity asks for them, here the ideas browser) and the application's start-up. */
@RunWith(RobolectricTestRunner.class)
public class LocalBaseActivityTest {

    @Test
    public void startUpSavesUserAgentAndInitialisesImageLoader() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Only the suffix of the saved user agent is checked.
        assertTrue(prefs.getString("USER_AGENT", "").endsWith("(1;1.0)"));

        // The loader is one per process: start this application again on a fresh one.
        ImageLoader.getInstance().destroy();
        app.onCreate();
        assertTrue(ImageLoader.getInstance().isInited());
        // The loader's disk cache must sit in a ".cache" folder under the external Pictures
        // directory.
        assertEquals(new File(app.getExternalFilesDir("Pictures"), ".cache"), ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    @Test
    public void bannerAppOpenAdAndInterstitialBeforeTheEditResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Started here rather than in a fixture, which is why the finally block stops it even when
        // an assertion fails.
        ContentServer server = TestSupport.startServerWithAppData();
        try {
            // Ad settings load before the activity is built, because the banner is expected to be
            // present right after setup.
            AdHelper.loadAdSettings(app);
            // Registers the process lifecycle owner so that stopping and restarting the activity
            // raises the process foreground events the app-open ad depends on.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            ActivityController<IdeasActivity> controller = Robolectric.buildActivity(IdeasActivity.class).setup();
            IdeasActivity ideas = controller.get();
            Idle.forMillis(100);
            FrameLayout container = ideas.findViewById(R.id.ad_view_container);
            assertTrue(container.getChildAt(0) instanceof AdView);

            // The app-open ad loads on the first start and shows when the app comes back to the foreground.
            ((MyApplication) app).setupAppOpenAd();
            Idle.forMillis(100);
            // After the first start, the app-open load-time preference is still unset.
            assertEquals(0L, prefs.getLong("open_ad_previous_load_time_mills", 0L));
            // A stop, one second of looper time, then a start bring the app back to the
            // foreground. Only after that is the load time recorded.
            controller.pause().stop();
            Idle.forMillis(1000);
            controller.start().resume();
            Idle.forMillis(100);
            assertNotEquals(0L, prefs.getLong("open_ad_previous_load_time_mills", 0L));

            // The interstitial comes first; once it is dismissed the edit result goes on.
            ideas.openSubCategory("101", "1011");
            TestSupport.tap(TestSupport.row(TestSupport.list(ideas, R.id.list_ideas_list, 20), 1), R.id.img_edit_image);
            // Straight after the edit tap the activity is not finishing, because the interstitial
            // comes first. After 100 ms of looper time the result has gone on and the interstitial
            // time is stored.
            assertFalse(ideas.isFinishing());
            Idle.forMillis(100);
            assertTrue(ideas.isFinishing());
            assertNotEquals(0L, prefs.getLong("previous_load_add_timemills", 0L));
        } finally {
            TestSupport.stopServer(server);
        }
    }
}
