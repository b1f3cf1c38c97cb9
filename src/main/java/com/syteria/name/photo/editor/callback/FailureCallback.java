/*
 * Adapts a Loader and an ErrorSink to FailureListener: each onFailure forwards the exception, with
 * both stored objects, to FailureHandler.reportFailure.
 */
package com.syteria.name.photo.editor.callback;

import com.syteria.name.photo.editor.loading.Loader;
import com.syteria.name.photo.editor.result.ErrorSink;
import com.syteria.name.photo.editor.tasks.FailureListener;

final class FailureCallback implements FailureListener {

    private final Loader loader;

    private final ErrorSink errorSink;

    /**
     * Private, so instances come only from create, which exposes just the FailureListener type.
     */
    private FailureCallback(final Loader loader, final ErrorSink errorSink) {
        this.loader = loader;
        this.errorSink = errorSink;
    }

    public static FailureListener create(final Loader loader, final ErrorSink errorSink) {
        return new FailureCallback(loader, errorSink);
    }

    @Override
    public final void onFailure(final Exception cause) {
        FailureHandler.reportFailure(loader, errorSink, cause);
    }
}
