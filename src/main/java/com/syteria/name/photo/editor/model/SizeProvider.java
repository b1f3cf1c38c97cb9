/*
 * Gives access to a Dimensions size and a Flag; TimedEntry implements it.
 */
package com.syteria.name.photo.editor.model;

public interface SizeProvider {
    Dimensions getSize();
    Flag getFlag();
}
