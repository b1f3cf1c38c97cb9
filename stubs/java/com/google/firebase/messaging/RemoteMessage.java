/*
 * Stand-in for Firebase's RemoteMessage: a push message, with its sender and its data payload. The
 * stand-in's pushes carry data only, so a message has no notification payload.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /**
     * The library's Notification is a concrete class with many more getters than getBody.
     */
    public abstract static class Notification {
        public abstract String getBody();
    }
}
