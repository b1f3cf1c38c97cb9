/*
 * A callback that receives a Provider and decides what to do with it.
 */
package com.syteria.name.photo.editor.inject;

/**
 * Does something with a provider handed to it.
 */
public interface ProviderHandler {
    void handle(Provider provider);
}
