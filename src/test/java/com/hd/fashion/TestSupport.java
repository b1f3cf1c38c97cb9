/*
 * Static helpers shared by the activity tests and StartDriver. The server helpers work in pairs:
 * startServer binds a free port and sets api.base.url, and stopServer clears it, so every start
 * needs its stop. The row helpers first wait until a view holder exists at a position and only
 * then act on it. holdTaskPool blocks every TaskRunner thread, so a test can queue tasks and
 * release them at a moment it chooses.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AdHelper;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** Shared test steps: the content server (with its app data loaded), the network, clicks, list rows, a picture, FileProvider's cache. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the content server and points the app at it. */
    static ContentServer startServer() throws IOException {
        // Port 0 lets the system choose a free port, so tests do not collide on a fixed one.
        ContentServer server = ContentServer.start(0);
        // The property is set before any activity is built, so requests made afterwards reach this
        // server.
        System.setProperty("api.base.url", server.getBaseUrl());
        return server;
    }

    static void stopServer(ContentServer server) {
        server.stop();
        System.clearProperty("api.base.url");
    }

    /** Starts the content server, points the app at it and loads its app data as the splash screen does. */
    static ContentServer startServerWithAppData() throws Exception {
        ContentServer server = startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The URL is built with the property already set and is given the app's package_name, and
        // the answer is read fully as UTF-8.
        String appData = new String(new URL(ApiClient.getAppDataUrl() + "?package_name=" + context.getPackageName())
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The answer is stored raw under last_responce_data, the same key the splash tests read,
        // and loadMetaSettings then works from it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("last_responce_data", appData).commit();
        AdHelper.loadMetaSettings(context);
        return server;
    }

    /** The list of this id once it holds count rows. */
    static RecyclerView list(Activity activity, int id, int count) throws InterruptedException {
        // The null check covers the time before the list is inflated; a view of this id that is
        // not a RecyclerView fails the cast.
        assertTrue(Idle.until(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount() == count));
        return activity.findViewById(id);
    }

    /** Switches the device's network on or off. */
    static void online(boolean on) {
        // Changes only the shadow's default network state.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(on);
    }

    static String message(Dialog dialog) {
        // AlertDialog shows its message in android.R.id.message; a dialog without that view makes
        // this throw.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the view of this id and runs the main looper. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG of one colour in the app's files; its path. */
    static String picture(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file is named by size alone, so for example 60x40 gives pic60x40.png, and a second
        // picture of the same size overwrites it whatever its colour.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Clicks the view of this id inside a row. */
    static void tap(View row, int id) {
        row.findViewById(id).performClick();
    }

    /** Taps the category row at position after checking its name. */
    static void tapCategory(RecyclerView list, int position, String name) throws InterruptedException {
        TextView title = row(list, position).findViewById(R.id.textTitle);
        assertEquals(name, title.getText().toString());
        title.performClick();
    }

    /** Taps the view of this id in the row at position right after the list's data changed, before it is laid out again (the row has no adapter position then). */
    static void tapBeforeRelayout(RecyclerView list, int position, int id) throws InterruptedException {
        // The view is found before notifyDataSetChanged; after the notify its holder has no
        // adapter position until the next layout, and the click lands in that window.
        View view = row(list, position).findViewById(id);
        list.getAdapter().notifyDataSetChanged();
        view.performClick();
    }

    /** Counts the list's data changes from now on, in [0]. */
    static int[] changes(RecyclerView list) {
        int[] changes = {0};
        // Only onChanged increments the count; range notifications such as item inserts are not
        // counted.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        return changes;
    }

    /** The view of one row of a list, once laid out. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        // The wait's result is ignored, so a row that never appears leaves the next line with a
        // null holder and a NullPointerException.
        Idle.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** FileProvider caches each authority's roots statically, while every test gets new app directories. */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field reached by reflection; clearing it makes FileProvider
        // read its roots again against the current test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Keeps the task runner's three pool threads busy until the latch given back is counted down, so that tasks started meanwhile run only then. */
    static CountDownLatch holdTaskPool() throws InterruptedException {
        // busy reaches zero once all three tasks are running; release is the single count that
        // frees them.
        CountDownLatch busy = new CountDownLatch(3);
        CountDownLatch release = new CountDownLatch(1);
        // Three tasks fill three threads; with fewer threads busy could never reach zero, and the
        // 10 s wait below would fail.
        for (int i = 0; i < 3; i++) {
            TaskRunner.execute(new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    busy.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored so the pool thread still sees the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            });
        }
        // Returning only after all three tasks are parked ensures that no task the test starts
        // next can find a free thread.
        assertTrue(busy.await(10, TimeUnit.SECONDS));
        return release;
    }
}
