/*
 * Names a background pool and the fixed number of threads that TaskRunner gives it.
 */
package com.syteria.name.photo.editor.task;

/**
 * The pool a task's background work runs on; each type has its own pool of the given size.
 */
public enum ExecutorType {
    MEDIUM(3);

    final int poolSize;

    ExecutorType(int poolSize) {
        this.poolSize = poolSize;
    }
}
