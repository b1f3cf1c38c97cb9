/*
 * Maps a task priority onto an Android thread priority for the pool thread that runs it.
 */
package com.syteria.name.photo.editor.task;

import android.os.Process;

/**
 * The thread priority a task's background work runs at.
 */
public enum TaskPriority {
    /**
     * The standard background level, below the main thread.
     */
    MEDIUM(Process.THREAD_PRIORITY_BACKGROUND);

    final int threadPriority;

    TaskPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
