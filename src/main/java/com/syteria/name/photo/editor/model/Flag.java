/*
 * Immutable wrapper for a single boolean, returned by SizeProvider.getFlag.
 */
package com.syteria.name.photo.editor.model;

public class Flag {
    public final boolean value;

    public Flag(boolean value) {
        this.value = value;
    }
}
