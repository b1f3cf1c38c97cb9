/*
 * A holder with fields only; the same type serves both levels of the ideas category tree, the top
 * level and the sub-categories.
 */
package com.android.objects;

/**
 * An ideas category (from meta_data) or sub-category (from the server). category_name may hold
 * HTML.
 */
public class IdeasCategoryData {
    public String category_id;
    public String category_name;
    public String category_slug;
}
