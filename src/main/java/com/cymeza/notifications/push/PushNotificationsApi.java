/*
 * Bridges Firebase messaging and a Unity scene. init records the name of a Unity receiver object,
 * processes cached notifications and sends the current token. Tokens and notifications reach Unity
 * through UnitySendMessage, posted to the UI thread of the current Unity activity, under one of
 * three callback method names. Until init gets past the Play Services check, receiverName is empty
 * and every send is dropped with an error log.
 */
package com.cymeza.notifications.push;

import android.app.Activity;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.cymeza.notifications.NotificationReceiver;
import com.unity3d.player.UnityPlayer;

public class PushNotificationsApi {

    private static final String TAG = PushNotificationsApi.class.getSimpleName();

    /**
     * Names of methods invoked on the Unity receiver object, so they must match methods defined
     * there.
     */
    private static final String TOKEN_RECEIVED = "OnTokenReceivedCallback";
    private static final String NOTIFICATION_RECEIVED = "OnNotificationReceivedCallback";
    private static final String NOTIFICATION_RECEIVED_WHILE_IN_GAME = "OnNotificationReceivedWhileInGameCallback";

    private static String receiverName;
    /**
     * Set only by registerReceiver and never cleared.
     */
    private static boolean receiverRegistered;

    public static boolean isReceiverRegistered()  {
        return receiverRegistered;
    }

    public static void init(final String name)
    {
        init(name, UnityPlayer.currentActivity);
    }

    public static void init(final String name, final Activity activity)
    {
        if (activity == null) {
            Log.e(TAG, "init: activity is null");
            return;
        }

        try
        {
            // Returns before registering when Play Services is unavailable, so later sends are
            // dropped.
            if (!checkPlayServices(activity)) {
                return;
            }

            // Registration must come before UpdateToken, because sendTokenToUnity drops the token
            // while receiverName is empty.
            registerReceiver(name);

            NotificationReceiver.getInstance(activity).processCachedNotifications();

            UpdateToken();
        }
        catch (Exception e) {
            Log.e(TAG, "init: unhandled exception: " +e.toString());
        }
    }

    public static boolean isRegisteredForNotifications() {
        return isRegisteredForNotifications(UnityPlayer.currentActivity);
    }

    public static boolean isRegisteredForNotifications(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    public static void sendTokenToUnity(final String token) {
        Log.i(TAG, String.format("sendTokenToUnity: %s", token));

        // getToken returns null while no token has been generated yet, so nothing is sent in that
        // case.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "sendTokenToUnity: token is null or empty.");
            return;
        }

        if(TextUtils.isEmpty(receiverName)) {
            Log.e(TAG, "sendTokenToUnity: the receiver was not registered");
            return;
        }

        Activity currentActivity = UnityPlayer.currentActivity;

        // UnitySendMessage is posted to the activity's UI thread rather than called from the
        // current thread.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage(receiverName, TOKEN_RECEIVED, token);
            }
        });
    }

    public static void sendNotificationToUnity(String notification) {
        sendNotificationToUnity(notification, NOTIFICATION_RECEIVED);
    }

    public static void sendNotificationWhileInGameToUnity(String notification) {
        sendNotificationToUnity(notification, NOTIFICATION_RECEIVED_WHILE_IN_GAME);
    }

    private static void sendNotificationToUnity(String notification, final String callbackMethodName) {
        Log.i(TAG, String.format("sendNotificationToUnity: %s", notification));

        if(TextUtils.isEmpty(receiverName)) {
            Log.e(TAG, "sendNotificationToUnity: the receiver was not registered");
            return;
        }

        // A null notification becomes an empty string, so the Unity callback always receives a
        // string.
        final String message = notification == null ? "" : notification;
        Activity currentActivity = UnityPlayer.currentActivity;

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage(receiverName, callbackMethodName, message);
            }
        });
    }

    private static void registerReceiver(final String name)
    {
        receiverRegistered = true;
        receiverName = name;
    }

    private static void UpdateToken() {
        // Reads the token synchronously from Firebase.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "UpdateToken: " + token);
        sendTokenToUnity(token);
    }

    private static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            Log.e(TAG, "checkPlayServices: error code: " + result);
            // Shows Google's dialog for resolving the error code, using 9000 as the request code.
            googleAPI.getErrorDialog(activity, result,9000).show();
            return false;
        }

        return true;
    }
}
