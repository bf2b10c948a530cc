/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served here: one data message,
 * its data map and its message id, as the messaging service stand-in reads them off the intent that
 * delivers it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String EXTRA_MESSAGE_ID = "google.message_id";

    private final Map<String, String> data = new HashMap<>();
    private final String messageId;

    RemoteMessage(Bundle extras) {
        messageId = extras.getString(EXTRA_MESSAGE_ID);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Other "google." keys stay in the data; Firebase's getData drops them.
            if (!key.equals(EXTRA_MESSAGE_ID) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
