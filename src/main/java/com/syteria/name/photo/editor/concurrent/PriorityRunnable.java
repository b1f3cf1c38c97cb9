package com.syteria.name.photo.editor.concurrent;

final class PriorityRunnable implements Runnable {
    private final Runnable target;

    public PriorityRunnable(Runnable runnable, int i) {
        this.target = runnable;
    }

    @Override
    public final void run() {
        // Resets the running thread to priority 0, the default.
        android.os.Process.setThreadPriority(0);
        this.target.run();
    }
}
