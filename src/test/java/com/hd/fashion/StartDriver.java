/*
 * Runs the app from launch to home for a person to watch, with no assertions. main runs the single
 * run method through JUnitCore, so the class's Robolectric runner, native graphics and screen
 * qualifiers take effect as they do in tests; it prints each failure's trace and exits with 0 on
 * success and 1 otherwise. run lets StartActivity hand off on its timer, builds home from the
 * intent that was started, waits for the sync and then for the icons, prints what home offers and
 * saves a screenshot of each screen.
 */
package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AdHelper;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, `mvn -B test-compile exec:exec@start`): the content server in-process, then the
 * app under Robolectric from its launcher StartActivity to the home screen after the data sync. It
 * prints what home shows and writes a PNG of each screen to target/start/. Not a test: main runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {

    public static void main(String[] args) {
        // Request.method selects only run, so no other method of the class executes.
        Result result = new JUnitCore().run(Request.method(StartDriver.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Draws the decor view into a bitmap of its laid-out size; native graphics mode is what gives
     * the PNG real pixels.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the parent directory is created on
        // first use.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Walks the view tree depth first and prints only views that are shown and clickable: an
     * ImageView with a content description counts as a button, and any TextView, including
     * android.widget.Button subclasses, counts as a link. RecyclerViews are skipped because the
     * more-apps rows are printed separately below.
     */
    private static void printButtons(View view) {
        if (view instanceof RecyclerView) {
            return;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.isShown() && view.isClickable() && view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  button: " + view.getContentDescription());
        } else if (view.isShown() && view.isClickable() && view instanceof TextView) {
            System.out.println("  link:   " + ((TextView) view).getText());
        }
    }

    @Test
    public void run() throws Exception {
        ContentServer server = TestSupport.startServer();
        System.out.println("Content server at " + server.getBaseUrl());
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            System.out.println("Screen: StartActivity (start picture; opens home after 3 s)");
            screenshot(start, "start");
            // Home is reached on the 3 s timer without a tap.
            Idle.forMillis(3000);
            Intent toHome = shadowOf(start).getNextStartedActivity();

            SplashActivity home = Robolectric.buildActivity(SplashActivity.class, toHome).setup().get();
            RecyclerView apps = home.findViewById(R.id.list_more_apps);
            // synced only records whether rows appeared; the run goes on either way and prints
            // what is there.
            boolean synced = Idle.until(() -> apps.getAdapter().getItemCount() > 0);
            // Waits until no row's progress bar is visible, meaning the icons have finished
            // loading; the result is ignored.
            Idle.until(() -> {
                for (int i = 0; i < apps.getChildCount(); i++) {
                    if (apps.getChildAt(i).findViewById(R.id.pg_bar_sponsored_app).getVisibility() == View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            });
            System.out.println("Screen: SplashActivity (home), data sync " + (synced ? "done" : "NOT done")
                    + ", app data cached: " + (AdHelper.getMoreApps(home).size() > 0));
            printButtons(home.getWindow().getDecorView());
            List<MoreAppData> moreApps = AdHelper.getMoreApps(home);
            System.out.println("  more apps (" + apps.getAdapter().getItemCount() + " shown):");
            // The loop runs over the stored list, and row can be null when fewer rows are laid out
            // than apps are stored; such a row is printed as not loaded.
            for (int i = 0; i < moreApps.size(); i++) {
                View row = apps.getChildAt(i);
                boolean icon = row != null && ((ImageView) row.findViewById(R.id.img_more_app)).getDrawable() != null;
                System.out.println("    " + moreApps.get(i).package_name + " icon " + moreApps.get(i).app_icon_url + (icon ? " (shown)" : " (not loaded)"));
            }
            ViewGroup ad = home.findViewById(R.id.ad_view_container);
            // The ad slot is described by the class of its first child, or as empty.
            System.out.println("  ad slot: " + (ad.getChildCount() > 0 ? ad.getChildAt(0).getClass().getSimpleName() : "empty"));
            screenshot(home, "home");
        } finally {
            // Stopping the server in finally also clears api.base.url, even when a step fails.
            TestSupport.stopServer(server);
        }
    }
}
