/*
 * One callback per delivered event; the handler reads the payload from it.
 */
package com.syteria.name.photo.editor.events;

/**
 * Receives the events of the type it subscribed for.
 */
public interface EventHandler<T> {
    void handle(Event<T> event);
}
