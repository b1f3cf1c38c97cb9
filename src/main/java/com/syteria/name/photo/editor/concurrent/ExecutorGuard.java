/*
 * Empty hook with a private constructor, so it has no state and no instances.
 */
package com.syteria.name.photo.editor.concurrent;

/**
 * Called before each single-thread scheduler is built; nothing here restricts building one.
 */
public final class ExecutorGuard {
    private ExecutorGuard() {
    }

    public static void check() {
    }
}
