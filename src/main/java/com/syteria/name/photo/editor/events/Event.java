/*
 * Pairs a Class token with a payload, so handlers can be matched by type at runtime despite
 * erasure. Both values are fixed at construction.
 */
package com.syteria.name.photo.editor.events;

/**
 * An event of one type with its payload; EventBus routes it by its exact type.
 */
public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
