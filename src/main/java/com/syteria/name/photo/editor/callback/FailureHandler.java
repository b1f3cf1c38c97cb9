/*
 * A single static forwarder: the loader and the exception go to errorSink.onError unchanged and in
 * that order, and nothing is caught.
 */
package com.syteria.name.photo.editor.callback;

import com.syteria.name.photo.editor.loading.Loader;
import com.syteria.name.photo.editor.result.ErrorSink;

/**
 * Hands a loader's failure on to its error sink.
 */
final class FailureHandler {
    private FailureHandler() {
    }

    static void reportFailure(Loader loader, ErrorSink errorSink, Exception cause) {
        errorSink.onError(loader, cause);
    }
}
