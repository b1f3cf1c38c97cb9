/*
 * Holds one lazily created ScheduledExecutorProvider per class loader; getInstance is
 * synchronized, so concurrent first calls create a single DefaultExecutorSupplier and every later
 * call returns that same object.
 */
package com.syteria.name.photo.editor.executor;

import androidx.annotation.RecentlyNonNull;

import java.util.concurrent.ScheduledExecutorService;

@Deprecated
public class ExecutorSupplier {
    private static ScheduledExecutorProvider instance;

    @Deprecated
    @RecentlyNonNull
    public static synchronized ScheduledExecutorProvider getInstance() {
        if (instance == null) {
            instance = new DefaultExecutorSupplier();
        }

        return instance;
    }

    public interface ScheduledExecutorProvider {
        @Deprecated
        @RecentlyNonNull
        ScheduledExecutorService newScheduledExecutor();
    }
}
