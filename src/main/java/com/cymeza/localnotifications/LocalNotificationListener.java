/*
 * Receives the broadcast sent when a scheduled alarm fires. It converts the intent's extras into a
 * string map and passes the map to NotificationDisplayer.
 */
package com.cymeza.localnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cymeza.notificationscommon.NotificationDisplayer;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationListener extends BroadcastReceiver {
    private static final String TAG = LocalNotificationListener.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: local notification received");
        // Every exception is caught and logged, so a failure while building the map or showing the
        // notification does not escape onReceive.
        try {
            if (intent == null) {
                Log.e(TAG, "onReceive: intent == null");
                return;
            }

            Map<String, String> notificationBundle = createMapFromBundle(intent.getExtras());
            NotificationDisplayer.getInstance(context).sendNotification(notificationBundle);

        } catch (Exception ex) {
            Log.e(TAG, "onReceive: fail to display notification");
            ex.printStackTrace();
        }
    }

    /**
     * Each extra is stored as its toString form, so the integer sound extra arrives as text such
     * as "1" and the pl payload stays JSON text. A null bundle yields an empty map.
     */
    private static Map<String, String> createMapFromBundle(Bundle bundle) {
        Map<String, String> notificationBundle = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet())
                notificationBundle.put(key, bundle.get(key).toString());
        }
        return notificationBundle;
    }
}
