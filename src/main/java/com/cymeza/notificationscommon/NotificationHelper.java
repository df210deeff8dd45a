/*
 * Static helpers for handling push data: key lookups that treat blank values as missing, a
 * null-or-empty string test, conversion of a Bundle into a String map, and pending intent flag
 * handling.
 */
package com.cymeza.notificationscommon;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {
    public static final String TAG = "NotificationHelper";

    /**
     * A whitespace-only value counts as missing, the same as an absent key or a null value.
     */
    private static boolean ContainsStringKey(Map<String, String> data, String key) {
        if (data == null || !data.containsKey(key)) {
            return false;
        }

        String value = data.get(key);

        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Example: for {"k":"  "}, getOfDefault(data, "k", "x") returns "x".
     */
    public static String getOfDefault(Map<String, String> data, String key, String defaultValue) {
        return ContainsStringKey(data, key) ? data.get(key) : defaultValue;
    }

    /**
     * Unlike ContainsStringKey, a whitespace-only string counts as non-empty here.
     */
    public static boolean StringIsNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }


    /**
     * Values are stringified with toString, entries with a null key or value are dropped, and a
     * null bundle gives an empty map.
     */
    public static Map<String, String> createMapFromBundle(Bundle notificationBundle) {
        Map<String, String> notificationData = new HashMap<>();

        if (notificationBundle == null) {
            return notificationData;
        }

        for (String key : notificationBundle.keySet()) {
            Object value = notificationBundle.get(key);
            if (key != null && value != null) {
                notificationData.put(key, value.toString());
            }
        }

        return notificationData;
    }

    // Always marks the pending intent as immutable
    public static int PendingIntentFlags(int flags)
    {
        // OR keeps every flag the caller passed.
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }
}
