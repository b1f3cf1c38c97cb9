package com.syteria.name.photo.editor.events;

import java.util.concurrent.Executor;

/**
 * Registers handlers for an event type, on a default or a given executor.
 */
public interface Subscriber {
    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
