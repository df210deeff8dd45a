/*
 * Receives Firebase Cloud Messaging messages and passes their data payload to
 * NotificationDisplayer, the same entry point that local alarms reach through
 * LocalNotificationListener. Display failures are caught and logged. Send errors and server-side
 * deletion of pending messages are only logged.
 */
package com.cymeza.notifications.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cymeza.notifications.NotificationDisplayer;

import java.util.Map;

public class PushNotificationListenerService extends FirebaseMessagingService {
    public static final String TAG = PushNotificationListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived: remote notification received");
        try {
            // Only the data key-value map is forwarded; the notification section of the message is
            // not read.
            Map<String,String> data = remoteMessage.getData();
            NotificationDisplayer.getInstance(this).sendNotification(data);
        } catch (Exception e) {
            Log.e(TAG, "onMessageReceived: fail to display notification");
            e.printStackTrace();
        }
    }
    @Override
    public void onSendError(String msgId, Exception error) {
        Log.e(TAG, String.format("onSendError: MsgId = %s; Error: %s", msgId, error.getMessage()));
    }

    @Override
    public void onDeletedMessages() {
        Log.w(TAG, "onDeletedMessages: GCM server deleted pending messages because of limit");
    }
}
