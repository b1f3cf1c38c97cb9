package com.syteria.name.photo.editor.callback;

/**
 * Told, on the main thread, whether the crop view could load the picture it was given.
 */
public interface CropLoadCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
