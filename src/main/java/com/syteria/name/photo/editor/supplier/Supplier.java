/*
 * Declares one method, get, that produces a value of type T.
 */
package com.syteria.name.photo.editor.supplier;

public interface Supplier<T>{
    T get();
}
