/*
 * A holder with fields only for one cell of the filter strip; nothing is computed here, and every
 * field is set and read directly.
 */
package com.android.objects;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the editor's filter strip: the thumbnail URI, the shown name and the filter (null
 * for the plain picture).
 */
public class FilterEffectItem {
    public String image;
    public String filterName;
    public Filter filter;
}
