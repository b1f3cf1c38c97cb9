/*
 * A holder with fields only that pairs the status code with the sub-category rows it came with.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The sub-categories of one shayari category, as the server answers them.
 */
public class ShayariCategoryDataList {
    public int statuscode;
    public ArrayList<ShayariCategoryData> shayariCategoryDatas;
}
