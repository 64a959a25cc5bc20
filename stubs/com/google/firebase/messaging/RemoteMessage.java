/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served): one
 * message read from a Bundle. "from" is the sender or "/topics/NAME", a nested Bundle
 * "notification" holds title, body and image, and every other string entry is data.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        Bundle n = bundle.getBundle("notification");
        notification = n == null ? null : new Notification(n);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" is left out of data; Firebase also drops reserved google., gcm. and
            // collapse_key entries.
            if (!key.equals("from") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String image;

        Notification(Bundle bundle) {
            title = bundle.getString("title");
            body = bundle.getString("body");
            image = bundle.getString("image");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return image == null ? null : Uri.parse(image);
        }
    }
}
