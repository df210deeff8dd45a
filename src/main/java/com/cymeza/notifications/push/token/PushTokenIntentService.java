/*
 * Fetches a push token in a background intent service and passes it to
 * PushNotificationsApi.sendTokenToUnity. On Android M and later it first checks the receive
 * permission and only logs if it is missing. getToken looks up the sender id string resource by
 * name at runtime and requests a token from InstanceID. It yields null, which is still passed on,
 * when the resource is absent or the request throws IOException.
 */
package com.cymeza.notifications.push.token;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.cymeza.notifications.push.PushNotificationsApi;

import java.io.IOException;

public class PushTokenIntentService extends IntentService {
    static final String TAG = PushTokenIntentService.class.getSimpleName();

    public PushTokenIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent");
        // checkSelfPermission exists only from M onward, so the version test must come first.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission("com.google.android.c2dm.permission.RECEIVE") != PackageManager.PERMISSION_GRANTED)) {
            Log.e(TAG, "onHandleIntent: permission was not granted");
        }
        else {
            PushNotificationsApi.sendTokenToUnity(getToken());
        }

    }

    private String getToken() {
        String token = null;
        try {
            // getIdentifier returns 0 when no string resource with that name exists.
            int resId = getResources().getIdentifier("google_sender_id", "string", getPackageName());
            if (resId == 0) {
                Log.e(TAG, "getToken: 'google_sender_id' does't present in resources");
            }
            else {
                String projectNumberKey = getResources().getString(resId);
                InstanceID instanceID = InstanceID.getInstance(this);
                // The blocking token request is allowed here because IntentService runs
                // onHandleIntent on a worker thread.
                token = instanceID.getToken(projectNumberKey, "GCM");
            }
        } catch (IOException e) {
            Log.e(TAG, "getToken: fail to request token");
            e.printStackTrace();
        }
        return token;
    }
}
