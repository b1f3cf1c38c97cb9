/*
 * Immutable width and height pair, returned by SizeProvider.getSize.
 */
package com.syteria.name.photo.editor.model;

public class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
