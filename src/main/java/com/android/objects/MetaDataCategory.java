/*
 * Holds one list per content kind, so the whole set travels through a single preference string;
 * the shayari and ideas lists hold top-level categories, and their sub-categories are fetched from
 * the server separately.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The category lists of the app data answer, kept as JSON in the "meta_data" preference.
 */
public class MetaDataCategory {
    public ArrayList<ShayariCategoryData> shayariCategoryDataArrayList;
    public ArrayList<IdeasCategoryData> ideasCategoryDataArrayList;
    public ArrayList<ShayariBackgroundCategoryData> shayariBackgroundCategoryDataArrayList;
    public ArrayList<BorderCategoryData> borderCategoryDataArrayList;
    public ArrayList<StickerCategoryData> stickerCategoryDataArrayList;
    public ArrayList<TattoosCategoryData> tattoosCategoryDataArrayList;
    public ArrayList<TextureCategoryData> textureCategoryDataArrayList;
}
