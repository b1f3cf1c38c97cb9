package com.syteria.name.photo.editor.loading;

/**
 * Something that loads and may fail; FailureCallback reports its failures.
 */
public interface Loader {
}
