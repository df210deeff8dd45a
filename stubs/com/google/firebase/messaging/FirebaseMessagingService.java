// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs Google's
// servers and Play services: the service base class. A message that reaches the service is handed
// to handleIntent, which dispatches it as the SDK does: deleted messages, send errors, new tokens
// and ordinary messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_REMOTE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }
        if (!ACTION_REMOTE_INTENT.equals(intent.getAction())) {
            return;
        }
        String messageType = intent.getStringExtra("message_type");
        if ("deleted_messages".equals(messageType)) {
            onDeletedMessages();
        } else if ("send_error".equals(messageType)) {
            onSendError(intent.getStringExtra("google.message_id"), new Exception(intent.getStringExtra("error")));
        } else if (messageType == null || "gcm".equals(messageType)) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
