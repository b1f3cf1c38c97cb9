/*
 * A holder with fields only; story_id is a string, and is_favourite reads false until a local
 * lookup sets it.
 */
package com.android.objects;

/**
 * One shayari. title is its HTML text; image is an optional picture URL (push notifications);
 * is_favourite is set locally from FavouritesStore.
 */
public class ShayariData {
    public String story_id;
    public String title;
    public String image;
    public boolean is_favourite;
}
