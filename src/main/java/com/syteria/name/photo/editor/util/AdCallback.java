/*
 * A callback run once an ad closes, or at once when no ad is shown.
 */
package com.syteria.name.photo.editor.util;

/**
 * What to do once an ad is closed, or at once when no ad is shown.
 */
public interface AdCallback {
    void onClosed();
}
