/*
 * A holder with fields only: one page result that pairs the status code with its picture rows.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * A page of ideas pictures from the server: statuscode 1 with up to 20 rows, 0 when there are
 * none.
 */
public class Category {
    public int statuscode;
    public ArrayList<ImageData> imageData;
}
