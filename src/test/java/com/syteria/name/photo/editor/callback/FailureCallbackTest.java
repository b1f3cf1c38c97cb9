/*
 * Checks that a callback from FailureCallback.create hands the exception given to onFailure to its
 * handler together with the loader given at creation, both as the very same objects.
 */
package com.syteria.name.photo.editor.callback;

import static org.junit.Assert.assertSame;

import com.syteria.name.photo.editor.loading.Loader;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class FailureCallbackTest {

    @Test
    public void handsTheFailureOnWithItsLoader() {
        Loader loader = new Loader() {
        };
        AtomicReference<Object[]> seen = new AtomicReference<>();
        Exception failure = new IllegalStateException("boom");
        FailureCallback.create(loader, (l, cause) -> seen.set(new Object[]{l, cause})).onFailure(failure);
        assertSame(loader, seen.get()[0]);
        assertSame(failure, seen.get()[1]);
    }
}
