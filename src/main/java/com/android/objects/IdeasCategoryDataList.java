/*
 * A holder with fields only that pairs the status code with the sub-category rows that came with
 * it.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The sub-categories of one ideas category, as the server answers them.
 */
public class IdeasCategoryDataList {
    public int statuscode;
    public ArrayList<IdeasCategoryData> ideasCategoryDatas;
}
