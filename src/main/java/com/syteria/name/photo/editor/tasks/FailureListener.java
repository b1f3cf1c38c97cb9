/*
 * A callback that is given the exception when a piece of work fails.
 */
package com.syteria.name.photo.editor.tasks;

/**
 * Told when a piece of work fails.
 */
public interface FailureListener {
    void onFailure(Exception cause);
}
