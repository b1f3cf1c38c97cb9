/*
 * Backs two SQLite tables with one helper. The favourites table is keyed by kind and item key; the
 * items table is keyed by kind, category, parent and item key; every row holds the model
 * serialised by Gson. Public typed methods pick a kind constant and call the private save, read
 * and delete helpers, which map null ids to empty strings. Reads return rows in insertion order:
 * by rowid for favourites and by _id for items.
 */
package com.syteria.name.photo.editor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.IdeasCategoryData;
import com.android.objects.ImageData;
import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The local store: favourite shayari and pictures, and the lists downloaded from the server
 * (shayari and ideas pages per category, sub-categories per parent, picture paths per category),
 * so a later visit needs no request. Rows are kept as JSON of the model and read back in the order
 * they were saved; saving a row that is already there keeps the first one.
 */
public class FavouritesStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "favourites.db";
    private static final int DB_VERSION = 1;

    /**
     * Values stored in the kind column. SHAYARI and IMAGE are used in both tables; the other kinds
     * appear only in items.
     */
    private static final String SHAYARI = "shayari";
    private static final String IMAGE = "image";
    private static final String SHAYARI_SUB_CATEGORY = "shayari_sub_category";
    private static final String IDEAS_SUB_CATEGORY = "ideas_sub_category";
    private static final String BACKGROUND = "background";
    private static final String BORDER = "border";
    private static final String STICKER = "sticker";
    private static final String TATTOO = "tattoo";
    private static final String TEXTURE = "texture";

    /**
     * One Gson instance both writes and parses every stored row, so stored JSON must stay readable
     * into the same model classes.
     */
    private final Gson gson = new Gson();

    public FavouritesStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on (kind, item_key) allows one favourite per id within each kind.
        db.execSQL("CREATE TABLE favourites (kind TEXT NOT NULL, item_key TEXT NOT NULL, data TEXT, PRIMARY KEY (kind, item_key))");
        // The AUTOINCREMENT _id sets the read order of downloaded rows, and the UNIQUE constraint
        // is what saveItem's INSERT OR IGNORE relies on to skip repeats. item_key may be null
        // here, and SQLite treats nulls as distinct in a UNIQUE constraint, so rows with a null
        // key are never deduplicated.
        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, category_id TEXT NOT NULL, "
                + "parent_id TEXT NOT NULL, item_key TEXT, data TEXT, UNIQUE (kind, category_id, parent_id, item_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: every favourite and cached list is lost on a version change, and
        // onCreate then builds empty tables.
        db.execSQL("DROP TABLE IF EXISTS favourites");
        db.execSQL("DROP TABLE IF EXISTS items");
        onCreate(db);
    }

    /**
     * Maps null to empty, so a null id behaves like an empty one: both look up, store and delete
     * the same row, and the NOT NULL key columns never receive null.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // Favourites

    private boolean isFavourite(String kind, String key) {
        // This is an existence check only. The query selects a constant, and the result is true
        // when the cursor has a first row.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favourites WHERE kind = ? AND item_key = ?",
                new String[]{kind, orEmpty(key)})) {
            return cursor.moveToFirst();
        }
    }

    private void addFavourite(String kind, String key, Object item) {
        // INSERT OR REPLACE overwrites the stored JSON when the same kind and key is added again,
        // so a repeat add refreshes the data instead of failing.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO favourites (kind, item_key, data) VALUES (?, ?, ?)",
                new Object[]{kind, orEmpty(key), gson.toJson(item)});
    }

    private void removeFavourite(String kind, String key) {
        getWritableDatabase().execSQL("DELETE FROM favourites WHERE kind = ? AND item_key = ?", new Object[]{kind, orEmpty(key)});
    }

    private <T> ArrayList<T> readFavourites(String kind, Class<T> type) {
        ArrayList<T> result = new ArrayList<>();
        // ORDER BY rowid gives oldest first. A replaced favourite is deleted and inserted again
        // with a new rowid, so re-adding one moves it to the end.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM favourites WHERE kind = ? ORDER BY rowid", new String[]{kind})) {
            while (cursor.moveToNext()) {
                result.add(gson.fromJson(cursor.getString(0), type));
            }
        }
        return result;
    }

    public boolean isFavourite(ShayariData shayari) {
        return isFavourite(SHAYARI, shayari.story_id);
    }

    public void addFavourite(ShayariData shayari) {
        addFavourite(SHAYARI, shayari.story_id, shayari);
    }

    public void removeFavourite(ShayariData shayari) {
        removeFavourite(SHAYARI, shayari.story_id);
    }

    /** The favourite shayari, oldest first, each marked is_favourite. */
    public ArrayList<ShayariData> getAllFavourites() {
        ArrayList<ShayariData> result = readFavourites(SHAYARI, ShayariData.class);
        // The flag is set after parsing, so it is true whatever value the model carried when it
        // was added.
        for (ShayariData shayari : result) {
            shayari.is_favourite = true;
        }
        return result;
    }

    public boolean isFavourite(ImageData image) {
        return isFavourite(IMAGE, image.id);
    }

    public void addFavourite(ImageData image) {
        addFavourite(IMAGE, image.id, image);
    }

    public void removeFavourite(ImageData image) {
        removeFavourite(IMAGE, image.id);
    }

    /** The favourite pictures, oldest first, each marked is_favourite. */
    public ArrayList<ImageData> getFavourites() {
        ArrayList<ImageData> result = readFavourites(IMAGE, ImageData.class);
        // Same as for shayari: the flag is set on the parsed copies, not taken from the stored
        // JSON.
        for (ImageData image : result) {
            image.is_favourite = true;
        }
        return result;
    }

    // Downloaded lists

    private void saveItem(String kind, String categoryId, String parentId, String key, String data) {
        // INSERT OR IGNORE keeps the first saved row for a repeated (kind, category, parent, key),
        // so saving a page twice adds no duplicates and does not refresh the stored JSON.
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO items (kind, category_id, parent_id, item_key, data) VALUES (?, ?, ?, ?, ?)",
                new Object[]{kind, orEmpty(categoryId), orEmpty(parentId), key, data});
    }

    /**
     * Returns raw stored strings in _id order: JSON for models, or paths for the picture kinds.
     * categoryId and parentId must match exactly, with null matching empty.
     */
    private ArrayList<String> readItems(String kind, String categoryId, String parentId) {
        ArrayList<String> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM items WHERE kind = ? AND category_id = ? AND parent_id = ? ORDER BY _id",
                new String[]{kind, orEmpty(categoryId), orEmpty(parentId)})) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    /**
     * Parses each string from the raw read, so the order and matching rules are the same.
     */
    private <T> ArrayList<T> readItems(String kind, String categoryId, String parentId, Class<T> type) {
        ArrayList<T> result = new ArrayList<>();
        for (String json : readItems(kind, categoryId, parentId)) {
            result.add(gson.fromJson(json, type));
        }
        return result;
    }

    public void saveShayari(ShayariData shayari, String categoryId, String parentId) {
        saveItem(SHAYARI, categoryId, parentId, shayari.story_id, gson.toJson(shayari));
    }

    /** The shayari saved for this category and parent, in the order they came. */
    public ArrayList<ShayariData> getShayarisByCategory(String categoryId, String parentId) {
        return readItems(SHAYARI, categoryId, parentId, ShayariData.class);
    }

    public void saveImage(ImageData image, String categoryId, String parentId) {
        saveItem(IMAGE, categoryId, parentId, image.id, gson.toJson(image));
    }

    /** The pictures saved for this category and parent, in the order they came. */
    public ArrayList<ImageData> getImagesByCategory(String categoryId, String parentId) {
        return readItems(IMAGE, categoryId, parentId, ImageData.class);
    }

    public void saveSubCategory(ShayariCategoryData category, String parentId) {
        // Sub-categories are stored with an empty category id and grouped only by parent, so
        // getSubCategoriesByParent reads them back with the same parentId.
        saveItem(SHAYARI_SUB_CATEGORY, "", parentId, category.id, gson.toJson(category));
    }

    public ArrayList<ShayariCategoryData> getSubCategoriesByParent(String parentId) {
        return readItems(SHAYARI_SUB_CATEGORY, "", parentId, ShayariCategoryData.class);
    }

    public void saveCategory(IdeasCategoryData category, String parentId) {
        // Ideas sub-categories use their own kind, so they never mix with shayari sub-categories
        // that share a parent id.
        saveItem(IDEAS_SUB_CATEGORY, "", parentId, category.category_id, gson.toJson(category));
    }

    public ArrayList<IdeasCategoryData> getCategoriesByParent(String parentId) {
        return readItems(IDEAS_SUB_CATEGORY, "", parentId, IdeasCategoryData.class);
    }

    // Picture paths per category

    public void insertBackground(String categoryId, String path) {
        // The path serves as both key and data, so the same path saved twice for one category is
        // stored once. Parent is always empty for the picture kinds, and the methods below work
        // the same way.
        saveItem(BACKGROUND, categoryId, "", path, path);
    }

    public ArrayList<String> getBackgrounds(String categoryId) {
        return readItems(BACKGROUND, categoryId, "");
    }

    public void addBorder(String categoryId, String path) {
        saveItem(BORDER, categoryId, "", path, path);
    }

    public ArrayList<String> getBorders(String categoryId) {
        return readItems(BORDER, categoryId, "");
    }

    public void insertSticker(String categoryId, String path) {
        saveItem(STICKER, categoryId, "", path, path);
    }

    public ArrayList<String> getStickers(String categoryId) {
        return readItems(STICKER, categoryId, "");
    }

    public void insertTattoo(String categoryId, String path) {
        saveItem(TATTOO, categoryId, "", path, path);
    }

    public ArrayList<String> getTattoos(String categoryId) {
        return readItems(TATTOO, categoryId, "");
    }

    public void insertTexture(String categoryId, String path) {
        saveItem(TEXTURE, categoryId, "", path, path);
    }

    public ArrayList<String> getTextures(String categoryId) {
        return readItems(TEXTURE, categoryId, "");
    }

    /** Empties the store: favourites and every downloaded list. */
    public void clearAll() {
        // Only rows are deleted, not tables, so the schema stays and the store is usable at once.
        // AUTOINCREMENT keeps counting from the old highest _id, so read order still follows save
        // order.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM favourites");
        db.execSQL("DELETE FROM items");
    }
}
