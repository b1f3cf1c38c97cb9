/*
 * Sets the running thread to Android's default priority, then runs the wrapped Runnable on it.
 */
package com.syteria.name.photo.editor.concurrent;

final class PriorityRunnable implements Runnable {
    private final Runnable target;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.target = runnable;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        this.target.run();
    }
}
