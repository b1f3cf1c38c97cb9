/*
 * Static builders with no state: each request has one method that makes its URL by appending a
 * fixed path to the base address, and usually one that makes its form parameters. The shayari and
 * ideas page requests share pageParams, so both send the same fields. Picture URLs from ImageData
 * are resolved against the same base.
 */
package com.syteria.name.photo.editor.api;

import android.app.Activity;
import android.content.Context;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.syteria.name.photo.editor.util.AppUtils;

/**
 * URLs and form parameters of the content server's requests, one builder pair per request. The
 * server's address is the system property "api.base.url" (default http://localhost:8080/), read on
 * every call.
 */
public class ApiClient {

    private static String getBaseUrl() {
        // The property is read on every call, so a change takes effect from the next request on.
        String base = System.getProperty("api.base.url", "http://localhost:8080/");
        // Adds a trailing slash when it is missing, so the fixed paths, which have none at the
        // front, join cleanly to any base.
        return base.endsWith("/") ? base : base + "/";
    }

    /** App data: settings, meta_data and more apps. */
    public static String getAppDataUrl() {
        return getBaseUrl() + "api/app_data";
    }

    public static RequestParams getRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("version_code", String.valueOf(AppUtils.getVersionCode(context)));
        return params;
    }

    /** Picture listing of one directory (backgrounds, borders, stickers, tattoos, textures). */
    public static String getDirectoriesUrl() {
        return getBaseUrl() + "api/directories";
    }

    /** dir is a category's dir_path followed by its category_id. */
    public static RequestParams buildParams(String dir) {
        RequestParams params = new RequestParams();
        params.put("dir", dir);
        return params;
    }

    /** A page of shayari. */
    public static String getShayariListUrl() {
        return getBaseUrl() + "api/shayari";
    }

    /** offset is the number of rows already shown; a page holds up to 20. */
    public static RequestParams buildShayariParams(Activity activity, String categoryId, String offset) {
        // Same fields as the ideas request; categoryId and offset are passed through as strings
        // without any check.
        return pageParams(activity, categoryId, offset);
    }

    /** A page of ideas pictures. */
    public static String getIdeasListUrl() {
        return getBaseUrl() + "api/ideas";
    }

    public static RequestParams buildIdeasParams(Activity activity, String categoryId, String offset) {
        return pageParams(activity, categoryId, offset);
    }

    private static RequestParams pageParams(Activity activity, String categoryId, String offset) {
        RequestParams params = new RequestParams();
        params.put("package_name", activity.getPackageName());
        params.put("category_id", categoryId);
        params.put("offset", offset);
        return params;
    }

    /** The sub-categories of a shayari or ideas category. */
    public static String getSubCategoryUrl() {
        return getBaseUrl() + "api/sub_categories";
    }

    public static RequestParams buildSubCategoryParams(String parentId) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parentId);
        return params;
    }

    /** The full picture of an idea; an empty string when it has none. */
    public static String getImageUrl(ImageData data) {
        // Null data, a null path and an empty path all give an empty string, never null.
        if (data == null || data.image == null || data.image.length() == 0) {
            return "";
        }
        // An absolute http or https path is returned as it is; any other path is taken as relative
        // to the base.
        if (data.image.startsWith("http://") || data.image.startsWith("https://")) {
            return data.image;
        }
        // A leading slash is dropped so that exactly one slash joins the parts: the image path
        // "/img/a.jpg" becomes the base followed by "img/a.jpg", not a double slash.
        return getBaseUrl() + (data.image.startsWith("/") ? data.image.substring(1) : data.image);
    }

    /** The picture shown on the detail screen: the full picture. */
    public static String getDisplayUrl(ImageData data) {
        // Delegates to getImageUrl, so it follows the same empty, absolute and relative cases.
        return getImageUrl(data);
    }
}
