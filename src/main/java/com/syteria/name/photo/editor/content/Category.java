package com.syteria.name.photo.editor.content;

/**
 * The category an ItemRecord belongs to.
 */
public interface Category {
}
