/*
 * Builds and starts the intents that leave the app: store listings, with a web fallback, store
 * search, sharing the app's link, and a feedback mail. It also reads the first category id out of
 * the meta data JSON. Nothing here keeps state, and each method builds what it needs from the
 * Context and string resources. Only openPlayStore catches a missing handler. The other start
 * calls let ActivityNotFoundException reach the caller.
 */
package com.syteria.name.photo.editor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syteria.name.photo.editor.R;

/**
 * Store pages, the app's link and share text, feedback and plain URLs, and the default category
 * ids taken from the stored meta data.
 */
public final class ShareUtils {
    /**
     * The web listing, used for shared links and as the fallback when no app handles market links.
     */
    private static final String STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * The market scheme, which only an installed store app handles.
     */
    private static final String MARKET_DETAILS_URL = "market://details?id=";
    private static final String STORE_SEARCH_URL = "https://play.google.com/store/search?c=apps&q=";

    private ShareUtils() {
    }

    /**
     * Opens the store listing of the given package.
     */
    public static void openApp(Activity activity, String packageName) {
        openPlayStore(activity, packageName);
    }

    /**
     * Opens the listing in the store app, or in a browser when no store app is installed.
     */
    public static void openPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_URL + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, STORE_DETAILS_URL + packageName);
        }
    }

    public static void openUrl(Activity activity, String url) {
        // No chooser and no catch. With no app for the URL, ActivityNotFoundException reaches the
        // caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The store's search for this app's name, which lists it beside its publisher's other apps.
     */
    public static void openDeveloperPage(Activity activity) {
        // Uri.encode escapes the name, so an app name with spaces such as "Name Art" becomes
        // "Name%20Art" in the query.
        openUrl(activity, STORE_SEARCH_URL + Uri.encode(activity.getString(R.string.app_name)));
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return context.getString(R.string.privacy_policy_url);
    }

    /**
     * The store link of this app.
     */
    public static String getShortUrl(Context context) {
        // Uses the running package name, so each installed build links to its own listing.
        return STORE_DETAILS_URL + context.getPackageName();
    }

    /**
     * The invitation text followed by the app's store link.
     */
    public static String buildAppShareMessage(Context context) {
        return context.getString(R.string.share_app_message) + "\n" + getShortUrl(context);
    }

    /**
     * Shares the app's link through a chooser; a non-empty extraText goes before the message.
     */
    public static void shareApp(Activity activity, String extraText) {
        String text = buildAppShareMessage(activity);
        // A null or empty extraText leaves the message alone. Otherwise it comes first, on its own
        // line.
        if (extraText != null && extraText.length() != 0) {
            text = extraText + "\n" + text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lists every app that accepts plain text, with the app name as its title.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * An e-mail draft with the app name in the subject and the app and device versions in the body;
     * the user picks the mail app and the address.
     */
    public static void sendFeedback(Activity activity) {
        String version = AppUtils.getVersionName(activity);
        // A bare mailto: URI with SENDTO limits the choice to mail apps, and leaves the address
        // for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name)));
        // Two blank lines come first, so the user writes above the version and device details.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + activity.getString(R.string.app_name) + " " + version
                + "\nAndroid " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name))));
    }

    /**
     * The first ideas category of the stored meta data, or "" when there is none.
     */
    public static String getIdeasCategoryId(Context context) {
        // Ideas categories keep their id under "category_id".
        return firstCategoryId(context, "ideasCategoryDataArrayList", "category_id");
    }

    /**
     * The first shayari category of the stored meta data, or "" when there is none.
     */
    public static String getShayariCategoryId(Context context) {
        // Shayari categories keep their id under "id".
        return firstCategoryId(context, "shayariCategoryDataArrayList", "id");
    }

    private static String firstCategoryId(Context context, String listKey, String idKey) {
        try {
            // Reads the "meta_data" key, the one AdHelper.loadMetaSettings fills. An empty value
            // means there is no meta data.
            String metaData = AppUtils.getStringPref(context, "meta_data", "");
            if (metaData == null || metaData.length() == 0) {
                return "";
            }
            // Text that does not parse, or that is not a JSON object, throws here. The exception
            // is logged and "" is returned.
            JsonObject meta = JsonParser.parseString(metaData).getAsJsonObject();
            JsonElement list = meta.get(listKey);
            if (list != null && list.isJsonArray()) {
                JsonArray categories = list.getAsJsonArray();
                if (categories.size() != 0) {
                    // A first element that is not an object throws IllegalStateException, which is
                    // also caught and gives "".
                    JsonElement id = categories.get(0).getAsJsonObject().get(idKey);
                    if (id != null && !id.isJsonNull()) {
                        // getAsString also accepts a number, so an id of 5 comes back as "5".
                        return id.getAsString();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and ends in "", the same as no category.
            Logger.logException(e);
        }
        return "";
    }
}
