/*
 * A holder with fields only; the id is kept as a string, not a number.
 */
package com.android.objects;

/**
 * A shayari category (from meta_data) or sub-category (from the server). name may hold HTML.
 */
public class ShayariCategoryData {
    public String id;
    public String name;
}
