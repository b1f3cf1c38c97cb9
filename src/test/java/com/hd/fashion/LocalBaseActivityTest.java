package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AdHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J21 (ads where a screen built on LocalBaseActivity asks for them) and the application's start-up. */
@RunWith(RobolectricTestRunner.class)
public class LocalBaseActivityTest {

    /** A bare screen on LocalBaseActivity with the ad slot the app's screens hold. */
    public static class AdScreen extends LocalBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setActivity(this);
            FrameLayout root = new FrameLayout(this);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.ad_view_container);
            root.addView(container);
            setContentView(root);
        }
    }

    @Test
    public void startUpSavesUserAgentAndInitialisesImageLoader() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertTrue(prefs.getString("USER_AGENT", "").endsWith("(1;1.0)"));

        // The loader is one per process: start this application again on a fresh one.
        ImageLoader.getInstance().destroy();
        app.onCreate();
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(new File(app.getExternalFilesDir("Pictures"), ".cache"), ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    @Test
    public void bannerInterstitialAndAppOpenAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString("last_responce_data", new String(Files.readAllBytes(Paths.get("stubs/server/data/app.json")), StandardCharsets.UTF_8)).commit();
        AdHelper.loadAdSettings(app);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        ActivityController<AdScreen> controller = Robolectric.buildActivity(AdScreen.class).setup();
        AdScreen screen = controller.get();
        screen.processBannerAd();
        Idle.forMillis(100);
        FrameLayout container = screen.findViewById(R.id.ad_view_container);
        assertTrue(container.getChildAt(0) instanceof AdView);

        screen.checkProcessAd(false);
        Idle.forMillis(100);
        AtomicInteger actions = new AtomicInteger();
        screen.processDirectAd(actions::incrementAndGet, 2);
        assertEquals(0, actions.get());
        Idle.forMillis(100);
        assertEquals(1, actions.get());
        assertNotEquals(0L, prefs.getLong("previous_load_add_timemills", 0L));

        // The app-open ad loads on the first start and shows when the app comes back to the foreground.
        ((MyApplication) app).setupAppOpenAd();
        Idle.forMillis(100);
        assertEquals(0L, prefs.getLong("open_ad_previous_load_time_mills", 0L));
        controller.pause().stop();
        Idle.forMillis(1000);
        controller.start().resume();
        Idle.forMillis(100);
        assertNotEquals(0L, prefs.getLong("open_ad_previous_load_time_mills", 0L));
    }
}
