/*
 * A single-method interface; the wildcard lets one publisher accept events of any type.
 */
package com.syteria.name.photo.editor.events;

/**
 * Hands an event to the handlers subscribed for its type.
 */
public interface Publisher {
    void publish(Event<?> event);
}
