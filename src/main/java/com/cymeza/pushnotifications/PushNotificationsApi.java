/*
 * Static bridge that Unity calls to start push notifications and to query or request notification
 * permission. init checks for a current activity and for Google Play services, registers the Unity
 * receiver name with NotificationReceiver, replays notifications that NotificationReceiver cached,
 * then requests the current Firebase token. The order matters: the receiver name is set first, so
 * the cached-notification replay and the asynchronous token callback have somewhere to deliver.
 * Tokens reach Unity only through sendTokenToUnity, which also serves the listener service's
 * onNewToken.
 */
package com.cymeza.pushnotifications;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cymeza.notificationscommon.NotificationHelper;
import com.cymeza.notificationscommon.NotificationReceiver;
import com.unity3d.player.UnityPlayer;

public class PushNotificationsApi {
    private static final String TAG = PushNotificationsApi.class.getSimpleName();

    /**
     * unityReceiverName names the Unity object that receives callbacks. Without an activity, or
     * with Play services unavailable, init returns early and nothing is registered. Any other
     * exception is logged rather than thrown back to Unity.
     */
    public static void init(String unityReceiverName) {
        if (UnityPlayer.currentActivity == null) {
            Log.e(TAG, "init: activity is null");
            return;
        }

        try {
            boolean servicesAvailable = checkPlayServices(UnityPlayer.currentActivity);
            if (!servicesAvailable)
                return;

            NotificationReceiver.getInstance(UnityPlayer.currentActivity).setUnityReceiver(unityReceiverName);

            processCachedNotifications(UnityPlayer.currentActivity);

            UpdateToken();
        } catch (Exception ex) {
            Log.e(TAG, "init: unhandled exception: " + ex.toString());
        }
    }

    public static void RequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33); on older
        // versions notifications need no request, and this method does nothing. The user's answer
        // arrives in the activity's permission result callback, not here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                    android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Permission already granted, nothing to request.
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    UnityPlayer.currentActivity, android.Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        1);
            } else {
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        1);
            }
        }
    }

    public static boolean isRegisteredForNotifications() {
        return isRegisteredForNotifications(UnityPlayer.currentActivity);
    }

    public static boolean isRegisteredForNotifications(Activity activity) {
        // Reports whether the user has notifications enabled for the app; on Android 13 and later
        // this also reflects the notification permission.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    public static void sendTokenToUnity(String token) {
        Log.i(TAG, String.format("sendTokenToUnity: %s", token));

        // TextUtils.isEmpty rejects both null and empty tokens.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "sendTokenToUnity: token is null or empty.");
            return;
        }

        // A token arriving before init has registered the receiver is logged and dropped, not
        // queued; init's own token request delivers it again afterwards.
        boolean unityReceiverRegistered = NotificationReceiver.getInstance(UnityPlayer.currentActivity).isReceiverRegistered();
        if (!unityReceiverRegistered) {
            Log.i(TAG, "sendTokenToUnity: unity receiver not registered yet.");
            return;
        }

        NotificationReceiver.getInstance(UnityPlayer.currentActivity)
                .sendNotificationToUnity("OnTokenReceivedCallback", token);
    }

    private static void UpdateToken() {
        // getToken runs asynchronously. On success the token is sent to Unity, while cancellation
        // and failure are only logged, leaving Unity without a token until a later init or
        // onNewToken.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        Log.d(TAG, "UpdateToken: " + token);

                        sendTokenToUnity(token);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.w(TAG, "Get Notification token is cancelled");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Get notification token failed with exception: " + e.getMessage());
                    }
                });
    }

    private static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int checkResult = instance.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS shows Play services' error dialog to the user and stops
        // init.
        if (checkResult != ConnectionResult.SUCCESS) {
            Log.e(TAG, "checkPlayServices: error code: " + checkResult);
            Dialog dialog = instance.getErrorDialog(activity, checkResult, 9000);
            dialog.show();
            return false;
        }

        return true;
    }

    private static void processCachedNotifications(Activity activity) {
        // Cached notifications come back as one string and are sent in a single callback; clearing
        // them afterwards keeps a later init from replaying them.
        String notifications = NotificationReceiver.getInstance(activity).cachedNotifications();
        if (NotificationHelper.StringIsNullOrEmpty(notifications))
            return;

        NotificationReceiver.getInstance(activity).sendNotificationToUnity("OnNotificationReceivedCallback", notifications);
        NotificationReceiver.getInstance(activity).clearCached();
    }
}
