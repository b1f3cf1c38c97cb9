/*
 * A single-method source of values that callers ask for when needed.
 */
package com.syteria.name.photo.editor.inject;

/**
 * Provides a value on demand.
 */
public interface Provider<T> {
    T get();
}
