/*
 * Supplies scheduled executors: each call first runs ExecutorGuard.check, then wraps a new
 * one-thread pool so callers cannot cast or reconfigure it.
 */
package com.syteria.name.photo.editor.executor;

import com.syteria.name.photo.editor.concurrent.ExecutorGuard;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class DefaultExecutorSupplier implements ExecutorSupplier.ScheduledExecutorProvider {
    @Override
    public final ScheduledExecutorService newScheduledExecutor() {
        ExecutorGuard.check();
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
    }
}
