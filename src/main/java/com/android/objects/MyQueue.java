/*
 * A holder with fields only that pairs a picture with the action code to run once its download
 * finishes.
 */
package com.android.objects;

/**
 * A pending download of photo; share_type says what follows it (0 download only, 1 set as,
 * 2 share, 3 WhatsApp, 4 Instagram, 5 Facebook or the editor).
 */
public class MyQueue {
    public ImageData photo;
    public int share_type;
}
