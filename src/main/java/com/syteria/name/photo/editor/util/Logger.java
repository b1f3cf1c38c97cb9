/*
 * Thin static wrappers over android.util.Log. Messages pass through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.syteria.name.photo.editor.util;

import android.util.Log;

/**
 * Static logging over android.util.Log. Each name writes at its own level; exceptions go out at
 * error level with their stack trace under one tag.
 */
public final class Logger {
    private static final String EXCEPTION_TAG = "NamePhotoEditor";

    private Logger() {
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs at the same level as debug.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        // String.valueOf(e) gives the class name and message. Passing e as well adds the stack
        // trace.
        Log.e(EXCEPTION_TAG, String.valueOf(e), e);
    }

    /**
     * Same as logException.
     */
    public static void error(Throwable e) {
        logException(e);
    }
}
