// Part of the Firebase Cloud Messaging stand-in (see FirebaseMessagingService.java): a message is a
// notification when its bundle carries the notification flag.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class NotificationParams {
    public static boolean isNotification(Bundle data) {
        String flag = data.getString("gcm.n.e", data.getString("gcm.notification.e"));
        return "1".equals(flag) || "true".equalsIgnoreCase(flag);
    }

    /** A notification field, under its short key or its legacy key. */
    static String get(Bundle data, String key) {
        return data.getString("gcm.n." + key, data.getString("gcm.notification." + key));
    }
}
