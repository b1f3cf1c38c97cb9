/*
 * Holds process-wide setup and shared state for the app. On creation it initialises Firebase,
 * stores a user-agent string in preferences, configures the universal image loader's memory and
 * disk caches, runs the app initializer and adjusts StrictMode. It keeps two in-memory lists,
 * images and shayaris. Other screens read them through the getters and replace their contents
 * through the setters. The getters hand out the live lists, so a change made by one caller is seen
 * by every other caller. It also offers helpers that ask the media scanner to index a saved image,
 * one of which then removes the image's media entry.
 */
package com.hd.fashion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BuildConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends MultiDexApplication {

    private final String tag;

    /**
     * Both lists are final and are only cleared and refilled in place, so references already
     * returned by the getters stay valid after a set call.
     */
    private final ArrayList<ImageData> images;
    private final ArrayList<ShayariData> shayaris;
    private AppOpenManager appOpenManager;

    public MyApplication() {
        tag = getClass().getSimpleName();

        images = new ArrayList<>();
        shayaris = new ArrayList<>();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached, before code in a
        // secondary dex file can be loaded.
        MultiDex.install(this);
    }

    public ArrayList<ShayariData> getShayaris() {
        return shayaris;
    }

    public ArrayList<ImageData> getImages() {
        return images;
    }

    /**
     * Replaces the contents rather than the list object. A null argument makes addAll throw after
     * clear has already run, so the exception is logged and the list is left empty.
     */
    public void setImages(ArrayList<ImageData> images) {
        try {

            this.images.clear();
            this.images.addAll(images);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Creates the app-open ad manager lazily; repeated calls keep the first instance.
     */
    public void setupAppOpenAd() {
        if (appOpenManager == null) {
            appOpenManager = new AppOpenManager(this);
        }
    }

    public void setShayaris(ArrayList<ShayariData> shayaris) {
        try {
            // Null is treated as an empty list here, so the list is simply cleared.
            if (shayaris != null) {
                this.shayaris.clear();
                this.shayaris.addAll(shayaris);
            } else {
                this.shayaris.clear();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // An empty VM policy detects nothing and replaces any VM policy set earlier; the debug
        // branch below can replace it again.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        FirebaseApp.initializeApp(getApplicationContext());

        try {
            // Example: version code 12 and version name 1.2 give "(12;1.2)". If the http.agent
            // property is null, string concatenation yields "null(12;1.2)".
            String code = "(" + AppUtils.getVersionCode(getApplicationContext()) + ";" + AppUtils.getVersionName(getApplicationContext()) + ")";
            String oldUserAgent = System.getProperty("http.agent") + code;

            AppUtils.saveStringPref(getApplicationContext(), "USER_AGENT", oldUserAgent);
        } catch (Exception e) {
            Logger.logException(e);
        }

        initImageCache();

        AppInitializer.init(this);
        AdSettings.clearTestDevices();
        // DEBUG is read from the ads library's BuildConfig imported above, so the stricter thread
        // and VM policies follow that class's value.
        if (BuildConfig.DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    public void initImageCache() {
        try {
            // Images are cached in a hidden .cache folder inside the app's external pictures
            // directory.
            File cacheDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".cache");

            if (!cacheDir.exists()) {
                boolean success = cacheDir.mkdirs();
                Logger.logWarning("cacheDir", "success::" + success + ">>" + cacheDir.getAbsolutePath() + "<< is success");
            }

            DisplayImageOptions.Builder bd = new DisplayImageOptions.Builder();
            bd.cacheInMemory(true);
            bd.cacheOnDisk(true);
            bd.considerExifParams(true);
            bd.bitmapConfig(Bitmap.Config.ARGB_8888);
            bd.imageScaleType(ImageScaleType.EXACTLY);
            DisplayImageOptions optimisedOptions = bd.build();

            ImageLoaderConfiguration.Builder con = null;
            // Existence is checked again because mkdirs may have failed. Without the folder, the
            // loader gets no explicit disk cache and uses its own default. With the folder, an
            // unlimited disk cache is bound to it. Both branches otherwise apply the same
            // settings.
            if (!cacheDir.exists()) {
                con = new ImageLoaderConfiguration.Builder(getApplicationContext());
                // Runs the loader's worker threads at priority 3, below Thread.NORM_PRIORITY of 5.
                con.threadPriority(3);
                // Keeps only one decoded size per image URI in the memory cache instead of
                // several.
                con.denyCacheImageMultipleSizesInMemory();
                con.diskCacheFileNameGenerator(new Md5FileNameGenerator());
                con.defaultDisplayImageOptions(optimisedOptions);
                ImageLoaderConfiguration config = con.build();
                ImageLoader.getInstance().init(config);
            } else {
                con = new ImageLoaderConfiguration.Builder(getApplicationContext());
                con.threadPriority(3);
                con.denyCacheImageMultipleSizesInMemory();
                con.diskCacheFileNameGenerator(new Md5FileNameGenerator());
                con.diskCache(new UnlimitedDiskCache(cacheDir));
                con.defaultDisplayImageOptions(optimisedOptions);
                ImageLoaderConfiguration config = con.build();
                ImageLoader.getInstance().init(config);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void scanImageFile(File externalImageFile) {
        try {
            // The MIME type comes from the text after the last dot, so /x/photo.png gives
            // image/png. A path with no dot makes lastIndexOf return -1, and substring then
            // throws; that is caught and logged, and no scan happens.
            String mimetype = "image/" + externalImageFile.getAbsolutePath().substring(externalImageFile.getAbsolutePath().lastIndexOf(".")).replace(".", "");
            Logger.logWarning(tag, "picUri mineType : " + mimetype);
            // The callback runs after the scanner finishes and only logs the path and URI it
            // reports.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{externalImageFile.getAbsolutePath()}, new String[]{mimetype}, (path, uri) -> logGalleryRefresh(path, uri));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void logGalleryRefresh(String path, Uri uri) {
        Logger.logWarning(tag, "Gallery Refreshed Successfully");
        try {
            if (uri != null) {
                Logger.logWarning(tag, "Gallery Refreshed uri:" + uri);
            }
            if (path != null) {
                Logger.logWarning(tag, "Gallery Refreshed path:" + path);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Performs the same scan as scanImageFile, but its completion callback removes the file's
     * media entry.
     */
    public void scanAndDeleteImageFile(File externalImageFile) {
        try {
            String mimetype = "image/" + externalImageFile.getAbsolutePath().substring(externalImageFile.getAbsolutePath().lastIndexOf(".")).replace(".", "");
            Logger.logWarning(tag, "picUri mineType : " + mimetype);
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{externalImageFile.getAbsolutePath()}, new String[]{mimetype}, (path, uri) -> deleteAndRescanMedia(path, uri));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deletes the media-store row for the scanned URI, then broadcasts a scan request for that
     * URI. If the delete throws, the method returns before broadcasting. A null uri skips both
     * steps.
     */
    private void deleteAndRescanMedia(String path, Uri uri) {
        Logger.logWarning(tag, "Gallery Refreshed Successfully");
        try {
            if (path != null) {
                Logger.logWarning(tag, "Gallery Refreshed path:" + path);
            }

            if (uri != null) {
                Logger.logWarning(tag, "Gallery Refreshed uri:" + uri);

                try {
                    getApplicationContext().getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    Logger.logException(e);
                    return;
                }

                try {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    getApplicationContext().sendBroadcast(mediaScanIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
