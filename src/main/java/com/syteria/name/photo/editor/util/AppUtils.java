/*
 * Static helpers for a photo-editing app: a network check, saving and finding photos in an
 * app-specific picture folder, reading and writing preferences, setting up HTTP request headers,
 * and small date, number and bitmap utilities. Shared state lives in two places: a private
 * SharedPreferences file named after the package, and the "Syteria Apps" folder returned by
 * getPhotoDirectory. saveBitmap, isPhotoInSdCard, findPhotoPath and listSavedPhotos all resolve
 * that folder first. Many methods catch exceptions, log them through Logger and return a fallback
 * value such as null, "", 0 or false instead of throwing.
 */
package com.syteria.name.photo.editor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.syteria.name.photo.editor.config.AdConfig;
import com.hd.fashion.MyApplication;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AppUtils {
    /**
     * Log tag used by this class's own warnings in the id-joining helpers and getDeviceId.
     */
    public static String logTag = "Utils";

    public static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager connMgr =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(connMgr!=null) {
                // Below API 23 the deprecated NetworkInfo type check is used; from API 23 on, the
                // active network's transport capabilities are checked instead.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

                    if (netInfo != null) {
                        return (netInfo.isConnected() &&
                                (netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                        netInfo.getType() == ConnectivityManager.TYPE_MOBILE));
                    } else {
                        return false;
                    }
                } else {
                    Network network = connMgr.getActiveNetwork();
                    if(network!=null) {
                        NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                        // Only Wi-Fi or cellular transport counts as available, so an active
                        // network that has neither of these transports gives false.
                        return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Any exception reports the network as available, so callers go ahead as if online
            // rather than blocking.
            return true;
        }
    }

    public static boolean isPhotoInSdCard(Activity context, ImageData imageData) {
        try {
            // The name pattern must match the one in findPhotoPath; for id "12" and name "rose" it
            // is "Name Photo Editor_12_rose.jpg".
            String photo_name = "Name Photo Editor_"+imageData.id+"_"+imageData.name+".jpg";
            File photos_dir = new File(getPhotoDirectory(context));
            File file = new File(photos_dir, photo_name);
            Logger.logWarning("isPhotoExistInSDCard", "photo_name:"+photo_name);
            Logger.logWarning("isPhotoExistInSDCard", "file:"+file.getAbsolutePath());
            if(file.exists()) {
                Logger.logWarning("isPhotoExistInSDCard", "file exists:"+file.getAbsolutePath());
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return false;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns a value from 0 to max.
     */
    static int randomInt(int max) {
        int min = 0;
        // Math.random() times (max+1) rounds to 0..max+1. For max 3, a random value of 0.9 gives
        // 3.6, which rounds to 4 and is capped to 3 by the check below.
        int i = min + Math.round((float) (Math.random() * (max - min + 1)));
        if (i < max) {
            return i;
        } else {
            return max;
        }
    }

    /**
     * Returns a value from start to end.
     */
    public static long randomLong(long start, long end) {
        long min = start;
        long max = end;
        // For a non-negative start, the cast truncates start + r*(end-start+1) to start..end. The
        // check below caps anything that lands above end.
        long i = Math.round((long) (min + Math.random() * (max - min + 1L)));
        if (i < max) {
            return i;
        } else {
            return max;
        }
    }

    /**
     * Delegates to the application object, so the application context must be a MyApplication.
     * Otherwise the cast throws ClassCastException, which is logged and the scan is skipped.
     */
    public static void scanMediaFile(Context context, File photo) {
        try {
            ((MyApplication) context.getApplicationContext()).scanImageFile(photo);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void unregisterMediaFile(Context context, File photo) {
        try {
            ((MyApplication) context.getApplicationContext()).scanAndDeleteImageFile(photo);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Writes the bitmap as fileName.type into the photo folder. It returns the saved path, or null
     * when the folder is unavailable or writing fails.
     */
    public static String saveBitmap(Activity activity, Bitmap bm, String fileName, int quality, String type) {
        String file_path = getPhotoDirectory(activity);
        if(file_path==null || file_path.length()==0) {
            return null;
        }

        File file = new File(file_path, fileName+"."+type);
        try {
            // createNewFile returns false when the file already exists. The stream opened next
            // then overwrites it.
            Logger.logWarning("savePicture", "create_new_file:"+file.createNewFile());
            FileOutputStream out = new FileOutputStream(file);

            try {
                // PNG is used for "png" and for any type other than "jpg"; Android ignores the
                // quality value for PNG.
                if(type.equalsIgnoreCase("png")) {

                    bm.compress(Bitmap.CompressFormat.PNG, quality, out);
                } else if(type.equalsIgnoreCase("jpg")) {
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
                } else {
                    bm.compress(Bitmap.CompressFormat.PNG, quality, out);
                }

                out.close();
            } catch (Exception e) {
                Logger.logException(e);
                out.close();
                return null;
            }

            // The media scan runs only after the stream is closed, so the indexed file is
            // complete.
            scanMediaFile(activity, file);
            return file.toString();

        } catch (IOException e) {
            Logger.logException(e);

        }
        return null;
    }

    public static void saveStringPref(Context context, String key, String value) {
        try {
            // Every preference helper in this class uses the same private file named after the
            // package. apply() writes to disk asynchronously, but later reads in this process see
            // the value at once.
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static void saveBooleanPref(Context context, String key, Boolean value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void saveLongPref(Context context, String key, long value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static void saveIntPref(Context context, String key, int value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static void addRequestHeaders(Activity activity, AsyncHttpClient client) {
        try {
            AdConfig config = new AdConfig();
            // The user agent comes from the "USER_AGENT" preference, and an empty string is sent
            // when none is stored.
            client.setUserAgent(AppUtils.getStringPref(activity, "USER_AGENT", ""));
            // 300000 ms is five minutes.
            client.setTimeout(300000);
            client.setEnableRedirects(true);

            // The token header is added only when a non-empty FCM token has been stored.
            if(AppUtils.getStringPref(activity, AppConstants.fcmTokenKey, "").length()>0) {
                client.addHeader(config.getTokenHeader(), AppUtils.getStringPref(activity, AppConstants.fcmTokenKey, ""));
            }

            client.addHeader(config.getApiKeyHeader(), config.getApiKeyValue());
            client.addHeader(config.getPackageHeader(), activity.getPackageName());

            // getDeviceId generates and stores an id on first use, so this header always has a
            // value.
            client.addHeader(config.getDeviceIdHeader(), getDeviceId(activity));

            client.addHeader(config.getFlagHeader(), "1");
        } catch (Exception e) {
            // An exception part-way through leaves the client with only the settings applied
            // before it.
            Logger.logException(e);
        }
    }
    /**
     * Joins trimmed items with commas; [" a", "b "] gives "a,b" and an empty list gives "". A
     * comma is added only once the builder has content, so ["", "b"] gives "b".
     */
    static String joinStrings(ArrayList<String> ids) {
        StringBuilder builder = new StringBuilder();
        for(String item:ids) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(item.trim());
        }

        String result = builder.toString();
        Logger.logWarning(logTag, "ArrayToStringData:"+result);
        return result;
    }

    public static String getPhotoDirectory(Activity context) {
        // The folder sits under the app's external Pictures directory.
        File photos_dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Syteria Apps");

        if (!photos_dir.exists()) {
            boolean success = photos_dir.mkdirs();
            Logger.logWarning("savePicture", "success::"+success+">>"+photos_dir.getAbsolutePath()+"<< is success");
        }
        if (photos_dir.exists()) {
            return photos_dir.getAbsolutePath();
        } else {
            // An empty string signals that the folder could not be created; callers check for
            // length 0.
            return "";
        }
    }

    public static String imageIdsToString(ArrayList<ImageData> imageDataList) {
        StringBuilder builder = new StringBuilder();
        for(ImageData item:imageDataList) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            // A null id throws NullPointerException, which is not caught here.
            builder.append(item.id.trim());
        }

        String stringData = builder.toString();
        Logger.logWarning(logTag, "ImageDataArrayToString:"+stringData);
        return stringData;
    }

    public static String shayariIdsToString(ArrayList<ShayariData> shayariDataList) {
        StringBuilder builder = new StringBuilder();
        for(ShayariData item:shayariDataList) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            // A null story_id throws NullPointerException, which is not caught here.
            builder.append(item.story_id.trim());
        }

        String stringData = builder.toString();
        Logger.logWarning(logTag, "ShayariDataArrayToString:"+stringData);
        return stringData;
    }

    /**
     * Returns a 320x320 bitmap filled with one colour, or null if creating it throws an exception.
     */
    public static Bitmap createColorBitmap(int color) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(0F, 0F, 320, 320, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void clearPreferences(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // This removes every key, including "device_id", so getDeviceId generates a new id
            // afterwards.
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void deleteDownloadedFile(Context context, File imageFile) {
        try {
            if (imageFile.exists()) {
                Logger.logWarning("removeFromDownload", "exists");
                if (imageFile.delete()) {
                    Logger.logWarning("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.logWarning("removeFromDownload", " file not exist to delete from download folder");
            }
            // The media store entry is removed even when the file was already missing or delete()
            // failed.
            unregisterMediaFile(context, imageFile);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result. For example, 10 dp at density
        // 2.625 is 26.25, which becomes 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String formatDate(long millis, String dateFormat) {
        // An invalid pattern throws from this constructor, which sits outside the try, so the
        // exception reaches the caller.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String result = "";
        try {
            Date date = new Date(millis);
            result = formatter.format(date);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String convertDateFormat(String dateTime, String dateFormatFrom, String dateFormatTo) {
        String result = "";
        // As in formatDate, an invalid input pattern throws here before the try. An unparsable
        // date string gives "".
        SimpleDateFormat inputFormatter = new SimpleDateFormat(dateFormatFrom, Locale.getDefault());
        try {
            Date dateObj = inputFormatter.parse(dateTime);
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormatTo, Locale.getDefault());
            if (dateObj != null) {
                result = formatter.format(dateObj);
            } else {
                result = "";
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String getContextName(Context context) {
        // Returns "null" for no context and "unknown" for the application context itself;
        // otherwise it returns the class's simple name, such as an activity name.
        if (context == null)
            return "null";//$NON-NLS-1$
        if (context == context.getApplicationContext())
            return "unknown";//$NON-NLS-1$
        return context.getClass().getSimpleName();
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 on, the long version code is cast to int, which keeps only its low
                // 32 bits.
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Logger.logException(e);
            // "Undefined" marks a failed lookup, while "" is the starting value.
            versionName = "Undefined";
        }
        return versionName;
    }

    public static Bitmap captureView(View view) {
        // createBitmap throws when the view has zero width or height, for example before layout.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);

        Drawable background = view.getBackground();
        // The background or a white fill is painted first, so transparent areas of the view come
        // out opaque.
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);
        return screenshot;
    }

    public static int daysBetween(String date1, String date2) {
        // Both dates are parsed as midnight in the default time zone. parse(String) may ignore
        // text after the date part.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int result = 0;
        try {
            Date date1_obj = myFormat.parse(date1);
            Date date2_obj = myFormat.parse(date2);

            if(date1_obj==null || date2_obj==null) {
                return result;
            }

            long diff = date2_obj.getTime() - date1_obj.getTime();
            // Rounded to whole days, so a day shortened by a daylight-saving change still counts.
            // The result is negative when date2 is earlier than date1, and 0 when either string
            // fails to parse.
            result = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
        } catch (Exception e) {
            Logger.logException(e);
        }

        return result;
    }



    public static Typeface loadAppTypeface(Context context) {
        try {
            // Each call creates a new Typeface from the asset and returns null if the asset cannot
            // be loaded.
            return Typeface.createFromAsset(context.getAssets(), "shruti.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    /**
     * Returns absolute paths of saved photos, or an empty list when the folder is unavailable.
     */
    public static ArrayList<String> listSavedPhotos(Activity context) {
        ArrayList<String> uris = new ArrayList<>();
        String photo_dir = getPhotoDirectory(context);
        if(photo_dir==null || photo_dir.length()==0) {
            return uris;
        }

        File directory = new File(photo_dir);
        if (directory.isDirectory()) {


            File[] files = directory.listFiles();
            if (files != null) {
                // File sorts by pathname as a string, so the order is lexicographic.
                Arrays.sort(files);
                for (final File file : files) {
                    // Only files whose names start with the app prefix are listed. The names end in
                    // the save time, so the sorted list reversed is newest first.
                    if (file.getAbsolutePath().contains("Name Photo Editor") && file.getName().startsWith("Name Photo Editor")) {
                        uris.add(file.getAbsolutePath());
                    }
                }
            }
        }

        // Reversing the ascending sort gives descending name order.
        Collections.reverse(uris);
        return uris;
    }

    public static long durationBetween(String start_time, String end_time) {
        // Both values are decimal strings of longs; empty, null or unparsable input gives 0.
        if(start_time==null || start_time.length()==0 || end_time==null || end_time.length()==0) {
            return 0;
        }

        long result = 0;

        try {
            long start = Long.parseLong(start_time);
            long end = Long.parseLong(end_time);
            // For "1500" and "4000" the result is 2500, and it is negative when end is before
            // start.
            result = end - start;
        } catch (Exception e) {
            Logger.logException(e);
            result = 0;
        }

        return result;
    }

    public static File createImageFile(Context context) throws IOException {
        File photoFile = null;
        // The prefix is "IMG_" plus the current local time, such as "IMG_yyyyMMdd_HHmmss_".
        String timeStamp = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";

        /**create directory in external storage*/
        File cacheDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Camera");

        if (!cacheDir.exists()) {
            boolean success = cacheDir.mkdirs();
            Logger.logWarning("cacheDir", "success::"+success+">>"+cacheDir.getAbsolutePath()+"<< is success");
        }

        try {
            // createTempFile creates an empty file and inserts random characters between the
            // prefix and ".jpg", so two calls in the same second still get distinct names.
            photoFile = File.createTempFile(timeStamp, ".jpg", cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so callers must handle a failure to create
            // the file.
            throw e;
        }
        Logger.logWarning("getOutputImageFileUri", "image_path:" + photoFile.getAbsolutePath());
        return photoFile;
    }

    /**
     * The getters are not wrapped in try, so exceptions reach the caller, such as
     * ClassCastException when the key holds another type.
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * defaultValue is unboxed, so it must not be null.
     */
    public static boolean getBooleanPref(Context context, String key, Boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns the absolute path of the saved photo for this image, or null when there is none or
     * the folder is unavailable.
     */
    public static String findPhotoPath(Activity activity, ImageData imageData) {
        try {
            String photo_name = "Name Photo Editor_" + imageData.id + "_" + imageData.name + ".jpg";
            String photo_dir = getPhotoDirectory(activity);

            if (photo_dir == null || photo_dir.length() == 0) {
                return null;
            }

            File directory = new File(photo_dir);
            if (directory.isDirectory()) {


                File[] files = directory.listFiles();
                if (files != null) {
                    for (final File file : files) {
                        String absolutePath = file.getAbsolutePath();
                        // This is a substring match on the full path, and the first match in
                        // listFiles order wins.
                        if (absolutePath.contains(photo_name)) {
                            return absolutePath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    public static String getDeviceId(Context context) {
        String  result = "No DeviceId";
        try {
            String deviceId = AppUtils.getStringPref(context, "device_id", "");
            // A UUID is generated only when none is stored, so the id stays the same across calls
            // until preferences are cleared.
            if(deviceId.length()==0) {
                deviceId = UUID.randomUUID().toString();
                AppUtils.saveStringPref(context, "device_id", deviceId);
            }
            // "No DeviceId" is returned only when an exception occurs before this line.
            if(deviceId.length()>0) {
                result = deviceId;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        Logger.logWarning(logTag, "getUserId:"+result);
        return result;
    }
}
