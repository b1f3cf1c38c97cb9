/*
 * Initialising means calling get() once: the value it returns is discarded, and any exception it
 * throws reaches the caller, since nothing catches it.
 */
package com.google.firebase.components;

import com.syteria.name.photo.editor.inject.Provider;

/**
 * Target of ProviderInitializer's handler: initialises the provider it is handed by calling it once.
 */
final class Providers {
    private Providers() {
    }

    static void initialize(Provider provider) {
        provider.get();
    }
}
