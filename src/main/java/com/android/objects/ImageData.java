/*
 * A holder with fields only; is_favourite is a primitive boolean, so it reads false until a local
 * lookup sets it.
 */
package com.android.objects;

/**
 * One ideas picture. image is its path on the content server (ApiClient builds the URL from it);
 * is_favourite is set locally from FavouritesStore.
 */
public class ImageData {
    public String id;
    public String name;
    public String image;
    public boolean is_favourite;
}
