/*
 * Stand-in for simplecropview's LoadCallback: told, on the main thread, whether the crop view could
 * load the picture it was given.
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
