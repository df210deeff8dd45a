/*
 * Handles the broadcast that an alarm armed by LocalNotificationsApi fires, and hands the intent's
 * extras to NotificationDisplayer as a string map. Push messages reach the same sendNotification
 * call through PushNotificationListenerService. Any exception during conversion or display is
 * caught and logged instead of propagating out of onReceive.
 */
package com.cymeza.notifications.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cymeza.notifications.NotificationDisplayer;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationListener extends BroadcastReceiver {
    private static final String TAG = LocalNotificationListener.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: local notification received");
        try {
            if (intent == null) {
                Log.e(TAG, "onReceive: intent == null");
                return;
            }

            Map<String, String> data = createMapFromBundle(intent.getExtras());
            NotificationDisplayer.getInstance(context).sendNotification(data);
        } catch (Exception e) {
            Log.e(TAG, "onReceive: fail to display notification");
            e.printStackTrace();
        }
    }

    /**
     * Converts each extra with toString, so the int sound extra 1 becomes "1" and the pl payload
     * stays its JSON text. A null bundle yields an empty map.
     */
    private static Map<String, String> createMapFromBundle(Bundle bundle) {
        Map<String, String> result = new HashMap<>();
        if(bundle != null) {
            for (String key : bundle.keySet()) {
                result.put(key, bundle.get(key).toString());
            }
        }
        return result;
    }
}
