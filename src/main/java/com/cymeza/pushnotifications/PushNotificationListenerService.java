/*
 * Receives Firebase Cloud Messaging traffic and turns each push into a local notification. Raw
 * receive intents are intercepted in handleIntent, and their extras are wrapped into a
 * RemoteMessage and fed to onMessageReceived. That method copies the notification title and body
 * into the message data, adds an image address pulled from a nested JSON payload, and hands the
 * map to NotificationDisplayer. New tokens, whether from the framework callback or a token intent,
 * are forwarded to PushNotificationsApi for delivery to Unity.
 */
package com.cymeza.pushnotifications;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.cymeza.notificationscommon.NotificationDisplayer;
import com.cymeza.notificationscommon.NotificationHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationListenerService extends FirebaseMessagingService {
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_REMOTE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_DIRECT_BOOT_REMOTE_INTENT = "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT";
    static final String EXTRA_TOKEN = "token";
    public static final String TAG = "PushListenerService";

    @Override
    public void onMessageReceived(RemoteMessage rm) {
        Log.i(TAG, "onMessageReceived: remote notification received");
        // Any failure here, including malformed payload JSON thrown from SetImageUrl, is logged,
        // and the message is not shown.
        try {
            RemoteMessage.Notification notification = rm.getNotification();
            Map<String, String> data = rm.getData();

            // Title and body go in under fb_title and fb_body, so the displayer receives them in
            // the same map as the custom data keys; null values are left out.
            String title = notification.getTitle();
            if (title != null)
                data.put("fb_title", title);

            String body = notification.getBody();
            if (body != null)
                data.put("fb_body", body);

            SetImageUrl(data);

            NotificationDisplayer.getInstance(this).sendNotification(data);
        } catch (Exception ex) {
            Log.e(TAG, "onMessageReceived: fail to display notification");
            ex.printStackTrace();
        }
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        Log.e(TAG, String.format("onSendError: MsgId = %s; Error: %s", msgId, e.getMessage()));
    }

    @Override
    public void onDeletedMessages() {
        Log.w(TAG, "onDeletedMessages: GCM server deleted pending messages because of limit");
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        PushNotificationsApi.sendTokenToUnity(token);
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Both the normal and the direct-boot receive actions take the custom path. Other message
        // types, such as deletions or send errors, fall back to the base class's handling.
        if ((ACTION_REMOTE_INTENT.equals(action) || ACTION_DIRECT_BOOT_REMOTE_INTENT.equals(action))) {
            String messageType = intent.getStringExtra("message_type");
            if (messageType == null || "gcm".equals(messageType)) {
                handleNotificationIntent(intent);
            } else {
                super.handleIntent(intent);
            }
        } else if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else {
            Log.d(TAG, "Unknown intent action: " + intent.getAction());
        }
    }

    private void handleNotificationIntent(Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null)
            data = new Bundle();

        Log.i(TAG, "handleNotificationIntent " + data);

        // The wake-lock id extra is dropped so that it does not show up among the message data.
        data.remove("androidx.content.wakelockid");

        // Forcing this flag makes the bundle count as a notification for the check below, so
        // data-only pushes are also passed on for display.
        data.putString("gcm.notification.e", "1");

        if (NotificationParams.isNotification(data)) {
            onMessageReceived(new RemoteMessage(data));
        }
    }

    /**
     * Digs an image address out of the "pl" entry. Its value is parsed as JSON, its "o" field is
     * itself a JSON string that is parsed again, and that object's "r" field becomes "attachment".
     * For pl = {"o":"{\"r\":\"x.png\"}"} the map gains attachment = x.png. A missing or empty
     * level at any step returns without changes, since optString yields an empty string for absent
     * keys.
     */
    private void SetImageUrl(Map<String, String> data) throws JSONException {
        String plData = data.get("pl");
        if (NotificationHelper.StringIsNullOrEmpty(plData))
            return;

        JSONObject plEntries = new JSONObject(plData);
        String sOptional = plEntries.optString("o");

        if (NotificationHelper.StringIsNullOrEmpty(sOptional))
            return;

        JSONObject optional = new JSONObject(sOptional);
        String imageUrl = optional.optString("r");
        if (!NotificationHelper.StringIsNullOrEmpty(imageUrl)) {
          data.put("attachment", imageUrl);
        }
    }
}
