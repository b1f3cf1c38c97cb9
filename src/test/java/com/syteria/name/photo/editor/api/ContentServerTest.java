package com.syteria.name.photo.editor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.objects.Category;
import com.android.objects.IdeasCategoryDataList;
import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryDataList;
import com.android.objects.ShayariDataList;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syteria.name.photo.editor.util.AdHelper;

import contentserver.ContentServer;
import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The content server's paging, filtering and bad-request answers, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {
    private static ContentServer server;
    private final Gson gson = new Gson();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
        System.setProperty("api.base.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("api.base.url");
        server.stop();
    }

    /** Posts like the app's fragments do (GETs when params is null) and idles the main looper until the answer is handled. */
    private byte[] fetch(Context context, String url, RequestParams params) throws InterruptedException {
        AtomicReference<byte[]> body = new AtomicReference<>();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                body.set(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                body.set(("failed " + statusCode).getBytes(StandardCharsets.UTF_8));
            }
        };
        if (params == null) {
            new AsyncHttpClient().get(context, url, handler);
        } else {
            new AsyncHttpClient().post(context, url, params, handler);
        }
        for (int i = 0; i < 500 && body.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return body.get();
    }

    private String post(Context context, String url, RequestParams params) throws InterruptedException {
        return new String(fetch(context, url, params), StandardCharsets.UTF_8);
    }

    @Test
    public void shayariAndIdeasArePagedByCategory() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ShayariDataList first = gson.fromJson(post(activity, ApiClient.getUrl(), ApiClient.buildParams(activity, "11", "0")), ShayariDataList.class);
        ShayariDataList second = gson.fromJson(post(activity, ApiClient.getUrl(), ApiClient.buildParams(activity, "11", "20")), ShayariDataList.class);
        assertEquals(1, first.statuscode);
        assertEquals(20, first.shayariDatas.size());
        assertEquals(6, second.shayariDatas.size());
        Set<String> ids = new HashSet<>();
        first.shayariDatas.forEach(s -> ids.add(s.story_id));
        second.shayariDatas.forEach(s -> ids.add(s.story_id));
        assertEquals(26, ids.size());
        assertEquals(0, gson.fromJson(post(activity, ApiClient.getUrl(), ApiClient.buildParams(activity, "11", "26")), ShayariDataList.class).statuscode);
        ShayariDataList other = gson.fromJson(post(activity, ApiClient.getUrl(), ApiClient.buildParams(activity, "12", "0")), ShayariDataList.class);
        assertEquals(5, other.shayariDatas.size());
        assertFalse(ids.contains(other.shayariDatas.get(0).story_id));

        Category ideas = gson.fromJson(post(activity, ApiClient.getIdeasListUrl(), ApiClient.createParams(activity, "1011", "20")), Category.class);
        assertEquals(5, ideas.imageData.size());
        assertTrue(ApiClient.getImageUrl(ideas.imageData.get(0)).startsWith(server.getBaseUrl() + "files/ideas/"));
        assertEquals(0, gson.fromJson(post(activity, ApiClient.getIdeasListUrl(), ApiClient.createParams(activity, "1011", "x")), Category.class).statuscode);

        assertEquals(2, gson.fromJson(post(activity, ApiClient.getSubCategoryUrl(), ApiClient.buildSubCategoryParams("1")), ShayariCategoryDataList.class).shayariCategoryDatas.size());
        assertEquals("1011", gson.fromJson(post(activity, ApiClient.getSubCategoryUrl(), ApiClient.buildSubCategoryParams("101")), IdeasCategoryDataList.class).ideasCategoryDatas.get(0).category_id);
        assertEquals(0, gson.fromJson(post(activity, ApiClient.getSubCategoryUrl(), ApiClient.buildSubCategoryParams("")), ShayariCategoryDataList.class).statuscode);
    }

    @Test
    public void directoriesAndAppDataReachThePreferences() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).get();
        List<String> stickers = gson.fromJson(post(context, ApiClient.getDirectoriesUrl(), ApiClient.buildParams("stickers/2")), List.class);
        assertEquals(List.of(server.getBaseUrl() + "files/stickers/2/sticker_blue.png", server.getBaseUrl() + "files/stickers/2/sticker_gold.png"), stickers);
        byte[] png = fetch(context, stickers.get(0), null);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        assertEquals("{\"statuscode\":0}", post(context, ApiClient.getDirectoriesUrl(), ApiClient.buildParams("../")));

        String appData = post(context, ApiClient.getAppDataUrl(), ApiClient.getRequestParams(context));
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("last_responce_data", appData).commit();
        AdHelper.loadAdSettings(context);
        AdHelper.loadAppSettings(context);
        AdHelper.loadMetaSettings(context);
        assertEquals(4, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("add_data", 0));
        MetaDataCategory meta = gson.fromJson(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("meta_data", ""), MetaDataCategory.class);
        assertEquals(3, meta.shayariCategoryDataArrayList.size());
        assertEquals("backgrounds/", meta.shayariBackgroundCategoryDataArrayList.get(0).dir_path);
        assertTrue(AdHelper.getMoreApps(context).get(0).app_icon_url.startsWith(server.getBaseUrl() + "files/more_apps/"));
        assertFalse(AdHelper.shouldShowNotice(context));
    }
}
