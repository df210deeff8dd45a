/*
 * Turns a push payload, a JSON string stored under the root key, into a compact JSON string and
 * hands it to PushNotificationsApi once a receiver is registered there. Payloads arrive either as
 * extras of the intent that opened the app or as data received while the app runs. When no
 * receiver is registered, the string is parked in default SharedPreferences under one key, so only
 * the latest survives. processCachedNotifications later delivers and removes it.
 */
package com.cymeza.notifications;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cymeza.notifications.push.PushNotificationsApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ContextWrapper {
    // region -------------- CONSTANTS & SINGLETON ----------------------
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    private static final String LAST_NOTIFICATION_KEY = TAG+"_LastNotification";

    private static volatile NotificationReceiver instance;

    /**
     * The context from the first call is kept for the life of the process; later arguments are
     * ignored.
     */
    public static NotificationReceiver getInstance(Context base) {
        if (instance == null) {
            synchronized (NotificationReceiver.class) {
                if (instance == null) {
                    instance = new NotificationReceiver(base);
                }
            }
        }
        return instance;
    }

    private NotificationReceiver(Context base) {
        super(base);
    }

    // endregion

    // region -------------- PUBLIC METHODS --------------------------------------

    public Boolean tryProcessOpenIntent(Intent intent){
        // False means the intent carried nothing to process; true means a payload was found, even
        // if it could not be converted.
        if (intent == null) {
            Log.d(TAG, "tryProcessOpenIntent: intent is null");
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras==null){
            Log.d(TAG, "tryProcessOpenIntent: intent doesn't contain bundle");
            return false;
        }

        String customDataString = extras.getString(NotificationKeys.NOTIFICATION_ROOT_KEY);
        if (TextUtils.isEmpty(customDataString)){
            Log.d(TAG, "tryProcessOpenIntent: bundle doesn't contain serialized custom data object ["+NotificationKeys.NOTIFICATION_ROOT_KEY+"]");
            return false;
        }

        // A missing extra yields an empty string, in which case no action key is added to the
        // output.
        String clickAction = extras.getString(NotificationKeys.CLICK_ACTION_KEY, "");
        String unityNotificationsJson = getUnityNotificationJson(customDataString, clickAction);
        if (unityNotificationsJson==null){
            Log.e(TAG, "tryProcessOpenIntent: can't format notification string for Unity: unityNotificationsJson is null");
            return true;
        }

        if (PushNotificationsApi.isReceiverRegistered()){
            PushNotificationsApi.sendNotificationToUnity(unityNotificationsJson);
        } else {
            saveToStorage(unityNotificationsJson);
        }

        // Dropping the extras makes a second call with the same intent return false; this step is
        // skipped when conversion failed, which leaves the extras in place.
        intent.replaceExtras((Bundle)null);
        return true;
    }

    /**
     * Same flow as tryProcessOpenIntent for data received while the app is running, as
     * NotificationDisplayer forwards it, but it never adds a click action and never touches an
     * intent.
     */
    public Boolean tryProcessReceivedNotification(Map<String, String> notificationData){
        if (notificationData == null) {
            Log.d(TAG, "tryProcessReceivedNotification: notificationData is null");
            return false;
        }

        String customDataString = notificationData.get(NotificationKeys.NOTIFICATION_ROOT_KEY);
        if (TextUtils.isEmpty(customDataString)){
            Log.d(TAG, "tryProcessReceivedNotification: received notification doesn't contain serialized custom data object [" + NotificationKeys.NOTIFICATION_ROOT_KEY + "]");
            return false;
        }

        String clickAction = "";
        String unityNotificationsJson = getUnityNotificationJson(customDataString, clickAction);
        if (unityNotificationsJson==null){
            Log.e(TAG, "tryProcessOpenIntent: can't format notification string for Unity: unityNotificationsJson is null");
            return true;
        }

        if (PushNotificationsApi.isReceiverRegistered()){
            // A live delivery uses the in-game variant, whereas a copy saved below is later sent
            // by processCachedNotifications through sendNotificationToUnity.
            PushNotificationsApi.sendNotificationWhileInGameToUnity(unityNotificationsJson);
        } else {
            saveToStorage(unityNotificationsJson);
        }
        return true;
    }

    /**
     * Does nothing until a receiver is registered, so stored data waits; storage is cleared only
     * after the send call returns.
     */
    public void processCachedNotifications(){
        if (!PushNotificationsApi.isReceiverRegistered()){
            Log.e(TAG,"processCachedNotifications: receiver in PushNotificationsApi is hasn't register yet");
            return;
        }
        String json = loadFromStorage();
        if (json!=null) {
            PushNotificationsApi.sendNotificationToUnity(json);
            clearStorage();
        }
    }

    // endregion

    // region --------------------- PRIVATE METHODS --------------------------------

    private String getUnityNotificationJson(String customDataString, String clickAction){
        try {
            Log.d(TAG, "getUnityNotificationJson: trying to format unity json out of this: "+customDataString);

            JSONObject plData = new JSONObject(customDataString);
            // Integer.MIN_VALUE stands in for a missing type, so a payload whose type is exactly
            // that value is rejected too.
            int pushType = plData.optInt(NotificationKeys.NOTIFICATION_TYPE_KEY, Integer.MIN_VALUE);
            if (pushType == Integer.MIN_VALUE){
                Log.e(TAG, String.format("getUnityNotificationJson: can't find custom notification object type [%s.%s]", NotificationKeys.NOTIFICATION_ROOT_KEY, NotificationKeys.NOTIFICATION_TYPE_KEY));
                return null;
            }

            // optJSONObject yields null when the key is missing or holds a non-object, such as a
            // string of JSON.
            JSONObject pushData = plData.optJSONObject(NotificationKeys.NOTIFICATION_OBJECT_KEY);
            if (pushData == null){
                Log.e(TAG, String.format("getUnityNotificationJson: can't find custom notification object [%s.%s]", NotificationKeys.NOTIFICATION_ROOT_KEY, NotificationKeys.NOTIFICATION_OBJECT_KEY));
                return null;
            }

            try {
                JSONObject unityJsonObject = new JSONObject();
                if (!TextUtils.isEmpty(clickAction)) {
                    unityJsonObject.put(NotificationKeys.NOTIFICATION_ACTION_KEY, clickAction);
                }
                unityJsonObject.put(NotificationKeys.NOTIFICATION_TYPE_KEY, pushType);
                // The object is embedded as a string, not nested; for example, {"t":3,"o":{"x":1}}
                // with click action "go" becomes an object with a = "go", t = 3 and o = the string
                // {"x":1}.
                unityJsonObject.put(NotificationKeys.NOTIFICATION_OBJECT_KEY, pushData.toString());
                return unityJsonObject.toString();
            } catch (JSONException e){
                Log.e(TAG, "getUnityNotificationJson: fail to create JSON object for unity notification");
                e.printStackTrace();
                return null;
            }

        } catch (JSONException e) {
            // Reached when customDataString itself cannot be parsed as a JSON object.
            Log.e(TAG, String.format("getUnityNotificationJson: error while string deserialize : %s", customDataString));
            e.printStackTrace();
            return null;
        }
    }

    private void saveToStorage(String json){
        // apply writes asynchronously, but later reads in this process already see the value.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(LAST_NOTIFICATION_KEY, json);
        editor.apply();
    }

    private String loadFromStorage(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when nothing is pending, which processCachedNotifications treats as nothing to
        // send.
        return prefs.getString(LAST_NOTIFICATION_KEY, null);
    }

    private void clearStorage(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.remove(LAST_NOTIFICATION_KEY);
        editor.apply();
    }

    // endregion



}
