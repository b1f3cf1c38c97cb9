/*
 * Checks two thread helpers: a thread from NamedThreadFactory carries the given name and runs the
 * given task under it, and the scheduled executor from ExecutorSupplier runs a delayed callable
 * and hands back its value.
 */
package com.syteria.name.photo.editor.concurrent;

import static org.junit.Assert.assertEquals;

import com.syteria.name.photo.editor.executor.ExecutorSupplier;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConcurrencyTest {

    @Test
    public void namedThreadFactoryNamesItsThreadsAndRunsTheTask() throws Exception {
        AtomicReference<String> ranOn = new AtomicReference<>();
        Thread thread = new NamedThreadFactory("worker-x").newThread(() -> ranOn.set(Thread.currentThread().getName()));
        assertEquals("worker-x", thread.getName());
        thread.start();
        // Joining before the check makes sure the task has run and that its write to ranOn is
        // visible here.
        thread.join();
        assertEquals("worker-x", ranOn.get());
    }

    @Test
    public void executorSupplierSchedulesATask() throws Exception {
        ScheduledExecutorService scheduler = ExecutorSupplier.getInstance().newScheduledExecutor();
        try {
            assertEquals("done", scheduler.schedule(() -> "done", 10, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));
        } finally {
            // Shutting down in finally lets the executor's threads end after the test even when
            // get times out or throws.
            scheduler.shutdown();
        }
    }
}
