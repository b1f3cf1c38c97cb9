package com.syteria.name.photo.editor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.hd.fashion.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.R;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows bound in a RecyclerView: shayari rows show their text, ideas rows load their pictures from the content server. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static RecyclerView show(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static ShayariData shayari(String title) {
        ShayariData data = new ShayariData();
        data.title = title;
        return data;
    }

    private static ImageData idea(String id, String image) {
        ImageData data = new ImageData();
        data.id = id;
        data.image = image;
        return data;
    }

    @Test
    public void rowsShowTextAndServerPictures() throws Exception {
        server = ContentServer.start(0);
        System.setProperty("api.base.url", server.getBaseUrl());
        ImageLoader.getInstance().destroy();
        ((MyApplication) RuntimeEnvironment.getApplication()).initImageCache();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShayariAdapter shayariAdapter = new ShayariAdapter(activity);
        shayariAdapter.setItems(new ArrayList<>(Arrays.asList(shayari("Dil <b>se</b>"), shayari("Dosti"))));
        RecyclerView shayariList = show(activity, shayariAdapter);
        TextView first = shayariList.getChildAt(0).findViewById(R.id.txt_my_shayari);
        assertEquals("Dil se", first.getText().toString());

        IdeasAdapter ideasAdapter = new IdeasAdapter(ImageLoader.getInstance());
        ideasAdapter.setImages(new ArrayList<>(Arrays.asList(idea("501", "files/ideas/idea_teal.png"), idea("502", "files/ideas/idea_lime.png"))));
        RecyclerView ideasList = show(activity, ideasAdapter);
        ImageView picture = ideasList.getChildAt(0).findViewById(R.id.img_my_ideas);
        for (int i = 0; i < 100 && ((BitmapDrawable) picture.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }
}
