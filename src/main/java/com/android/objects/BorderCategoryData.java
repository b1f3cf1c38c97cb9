/*
 * A holder with fields only and no behaviour; its three strings are read and written directly, and
 * none is checked for null.
 */
package com.android.objects;

/**
 * A border category from meta_data. Its pictures are listed by the server under the directory
 * dir_path + category_id; category_name may hold HTML.
 */
public class BorderCategoryData {
    public String category_id;
    public String dir_path;
    public String category_name;
}
