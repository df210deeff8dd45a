/*
 * Null-safe helpers for reading string maps and checking strings.
 */
package com.cymeza.notifications;

import java.util.Map;

public class NotificationHelper {
    public static final String TAG = NotificationHelper.class.getSimpleName();

    private static boolean ContainsStringKey(Map<String, String> map, String key){
        return map != null && map.containsKey(key) && map.get(key) != null && !map.get(key).trim().isEmpty();
    }

    public static boolean StringIsNullOrEmpty(String value){
        return value == null || value.length() == 0;
    }


    /**
     * A key counts as present only when its value is non-null and not blank, and the value comes
     * back untrimmed, so " a " stays " a " while "  " yields defaultValue.
     */
    public static String getOfDefault(Map<String, String> map, String key, String defaultValue){
        if (ContainsStringKey(map, key))
            return map.get(key);
        else
            return defaultValue;
    }
}
