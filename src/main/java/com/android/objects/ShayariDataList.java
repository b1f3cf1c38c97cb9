/*
 * A holder with fields only: one page result that pairs the status code with its shayari rows.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * A page of shayari from the server: statuscode 1 with up to 20 rows, 0 when there are none.
 */
public class ShayariDataList {
    public int statuscode;
    public ArrayList<ShayariData> shayariDatas;
}
