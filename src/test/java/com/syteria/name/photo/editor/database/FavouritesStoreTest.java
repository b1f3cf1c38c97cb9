/*
 * Exercises FavouritesStore on Robolectric's application with several kinds of list: shayari and
 * image lists keyed by a category and its parent, category lists keyed by parent, and per-id URL
 * lists for backgrounds, borders, stickers, tattoos and textures, plus favourites. The single test
 * fills each list and checks order, duplicates and separation. It then checks that clearAll leaves
 * every list empty.
 */
package com.syteria.name.photo.editor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.objects.IdeasCategoryData;
import com.android.objects.ImageData;
import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesStoreTest {
    private final FavouritesStore store = new FavouritesStore(RuntimeEnvironment.getApplication());

    /**
     * Sets only the id and the text, since the assertions compare story ids alone.
     */
    private static ShayariData shayari(String id) {
        ShayariData shayari = new ShayariData();
        shayari.story_id = id;
        shayari.title = "text " + id;
        return shayari;
    }

    /**
     * Sets only id and name; the image assertions read the id alone.
     */
    private static ImageData image(String id) {
        ImageData image = new ImageData();
        image.id = id;
        image.name = "idea_" + id;
        return image;
    }

    /**
     * Maps a list to its story ids in order, so a whole list can be compared with one
     * assertEquals.
     */
    private static List<String> storyIds(ArrayList<ShayariData> list) {
        List<String> ids = new ArrayList<>();
        list.forEach(s -> ids.add(s.story_id));
        return ids;
    }

    @Test
    public void listsKeepOrderAndClearAllEmptiesAll() {
        // Id 1 is saved twice, yet the expected list is 3, 1, 2. Save order is kept rather than id
        // order, and the duplicate appears once, at the place of its first save.
        for (String id : new String[]{"3", "1", "2", "1"}) {
            store.saveShayari(shayari(id), "11", "1");
        }
        // Category 12 under the same parent 1 keeps its own list, so lists are told apart by the
        // category as well as the parent.
        store.saveShayari(shayari("9"), "12", "1");
        assertEquals(Arrays.asList("3", "1", "2"), storyIds(store.getShayarisByCategory("11", "1")));
        assertEquals(Arrays.asList("9"), storyIds(store.getShayarisByCategory("12", "1")));

        // 505 then 502 come back in that order, so images also keep save order, not id order.
        store.saveImage(image("505"), "1011", "101");
        store.saveImage(image("502"), "1011", "101");
        assertEquals("505", store.getImagesByCategory("1011", "101").get(0).id);
        assertEquals("502", store.getImagesByCategory("1011", "101").get(1).id);

        ShayariCategoryData sub = new ShayariCategoryData();
        sub.id = "11";
        store.saveSubCategory(sub, "1");
        IdeasCategoryData ideasSub = new IdeasCategoryData();
        ideasSub.category_id = "1011";
        store.saveCategory(ideasSub, "101");
        assertEquals("11", store.getSubCategoriesByParent("1").get(0).id);
        assertEquals("1011", store.getCategoriesByParent("101").get(0).category_id);
        // Parent 101 holds only an ideas category, so the shayari sub-category lookup for it finds
        // nothing: the two kinds of category are kept apart even under one parent id.
        assertTrue(store.getSubCategoriesByParent("101").isEmpty());

        store.insertBackground("1", "http://x/b2.png");
        store.insertBackground("1", "http://x/b1.png");
        store.addBorder("1", "http://x/border.png");
        store.insertSticker("1", "http://x/s.png");
        store.insertTattoo("1", "http://x/t.png");
        store.insertTexture("1", "http://x/x.png");
        // b2 was inserted before b1 and is returned first, so these URL lists keep insertion order
        // too.
        assertEquals(Arrays.asList("http://x/b2.png", "http://x/b1.png"), store.getBackgrounds("1"));
        assertEquals(Arrays.asList("http://x/s.png"), store.getStickers("1"));
        // Favourites are added so that clearAll has them to remove as well.
        store.addFavourite(shayari("3"));
        store.addFavourite(image("505"));

        store.clearAll();
        // Every list filled above must now be empty, favourites included, read through both
        // favourite getters.
        assertTrue(store.getShayarisByCategory("11", "1").isEmpty() && store.getImagesByCategory("1011", "101").isEmpty());
        assertTrue(store.getSubCategoriesByParent("1").isEmpty() && store.getCategoriesByParent("101").isEmpty());
        assertTrue(store.getBackgrounds("1").isEmpty() && store.getBorders("1").isEmpty() && store.getStickers("1").isEmpty()
                && store.getTattoos("1").isEmpty() && store.getTextures("1").isEmpty());
        assertTrue(store.getAllFavourites().isEmpty() && store.getFavourites().isEmpty());
    }
}
