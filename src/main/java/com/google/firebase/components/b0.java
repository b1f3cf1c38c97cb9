package com.google.firebase.components;

import com.syteria.name.photo.editor.inject.Provider;

/**
 * Target of z's handler: initialises the provider it is handed by calling it once.
 */
final class b0 {
    private b0() {
    }

    static void access$2700(Provider provider) {
        provider.get();
    }
}
