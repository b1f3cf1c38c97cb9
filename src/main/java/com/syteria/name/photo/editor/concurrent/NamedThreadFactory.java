/*
 * Makes threads from the platform default factory, gives every thread the same given name, and
 * wraps each Runnable in PriorityRunnable so it runs at Android's default thread priority.
 */
package com.syteria.name.photo.editor.concurrent;

import androidx.annotation.RecentlyNonNull;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    private final String threadName;


    public NamedThreadFactory(@RecentlyNonNull String name) {
        Objects.requireNonNull(name, "Name must not be null");
        threadName = name;
    }

    @Override
    @RecentlyNonNull
    public final Thread newThread(@RecentlyNonNull Runnable runnable) {
        // PriorityRunnable always applies THREAD_PRIORITY_DEFAULT, whatever number is passed here.
        Thread thread = this.defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        thread.setName(threadName);
        return thread;
    }
}
