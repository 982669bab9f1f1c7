// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage; P() is the
// priority accessor under its shipped short name.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final int priority;

    public RemoteMessage(String from, Map<String, String> data, int priority) {
        this.from = from;
        this.data = data;
        this.priority = priority;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public int P() {
        return priority;
    }
}
