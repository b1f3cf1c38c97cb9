/*
 * A callback that receives a Loader together with the exception it failed with.
 */
package com.syteria.name.photo.editor.result;

import com.syteria.name.photo.editor.loading.Loader;

/**
 * Receives the failures of a loader.
 */
public interface ErrorSink {
    void onError(Loader loader, Exception cause);
}
