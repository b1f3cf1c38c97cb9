/*
 * Forwards only ON_START lifecycle events to AppOpenManager.onStart, ignoring the onAny pass and
 * every other event.
 */
package com.hd.fashion;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {

        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // A logger, when given, must approve the call by name and type 1. Without one, onStart
            // runs directly.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                manager.onStart();
            }
        }


    }

}
