/*
 * Runs BackgroundTasks in three steps across two threads. TaskRunner makes sure onPreExecute runs
 * on the main thread, then queues the work on the pool shared by its ExecutorType, then posts the
 * result back to the main thread. Pools are created lazily, one for each type, and kept for the
 * whole process. If doInBackground throws on the pool thread, nothing is posted, so onPostExecute
 * is never called for that task.
 */
package com.syteria.name.photo.editor.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs BackgroundTasks: onPreExecute on the main thread (at once when called there), then
 * doInBackground on the pool of the task's ExecutorType, then onPostExecute back on the main
 * thread.
 */
public final class TaskRunner {
    /**
     * Holds one pool for each ExecutorType. It is only read or written inside the synchronized
     * executorFor.
     */
    private static final Map<ExecutorType, ExecutorService> EXECUTORS = new EnumMap<>(ExecutorType.class);

    private TaskRunner() {
    }

    public static void execute(final BackgroundTask<?, ?, ?> task) {
        // On the main thread, onPreExecute runs before execute returns. On any other thread it
        // runs later, and the task only starts once the main looper handles the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start(task);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> start(task));
        }
    }

    private static <R> void start(final BackgroundTask<?, ?, R> task) {
        task.onPreExecute();
        // onPreExecute has already finished at this point, so anything it sets up is visible to
        // doInBackground.
        executorFor(task.executorType).execute(() -> {
            // Set on every run, because a pool thread keeps the priority of whatever task ran on
            // it last.
            Process.setThreadPriority(task.priority.threadPriority);
            final R result = task.runInBackground();
            // The result is captured in a final local so the posted lambda can hand it to
            // onPostExecute on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> task.onPostExecute(result));
        });
    }

    /**
     * synchronized so that two first calls for the same type cannot each create a pool.
     */
    private static synchronized ExecutorService executorFor(final ExecutorType type) {
        ExecutorService executor = EXECUTORS.get(type);
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            ThreadFactory factory = runnable -> {
                // Gives names such as task-medium-1, task-medium-2 and so on. The counter belongs
                // to this pool alone.
                Thread thread = new Thread(runnable, "task-" + type.name().toLowerCase() + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive. The pools are never shut down.
                thread.setDaemon(true);
                return thread;
            };
            executor = Executors.newFixedThreadPool(type.poolSize, factory);
            EXECUTORS.put(type, executor);
        }
        return executor;
    }
}
