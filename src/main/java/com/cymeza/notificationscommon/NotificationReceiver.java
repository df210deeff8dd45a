/*
 * Formats notification data as JSON strings for a Unity game object and delivers them through
 * UnitySendMessage. When no receiver name is set, it stores them in the default SharedPreferences
 * instead. tryProcessOpenIntent handles a tapped notification's launch intent and marks the
 * payload clicked. tryProcessReceivedNotification handles data that arrives while the game runs
 * and marks it not clicked. Data holding a "custom" key is wrapped by getOptimoveToolPayload.
 * Otherwise the "pl" JSON and a deeplink source go through getUnityNotificationJson. Either way
 * the result uses the short keys a, f, t, o and c. Stored payloads are read back with
 * cachedNotifications and removed with clearCached.
 */
package com.cymeza.notificationscommon;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ContextWrapper {
    /*** Constants ***/
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    private static final String LAST_NOTIFICATION_KEY = "NotificationReceiver_LastNotification";
    private static final String CLICKED_NOTIFICATION_KEY = "NotificationReceiver_ClickedNotification";

    /*** Fields ***/
    private static volatile NotificationReceiver instance;
    /**
     * Static, so every caller shares the same receiver name; until setUnityReceiver stores a
     * non-empty name, payloads go to storage.
     */
    private static String _unityCallbackReceiver;

    private NotificationReceiver(Context context) {
        super(context);
    }

    public static NotificationReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationReceiver.class) {
                if (instance == null) {
                    instance = new NotificationReceiver(context);
                }
            }
        }
        return instance;
    }

    public void setUnityReceiver(String name) {
        _unityCallbackReceiver = name;
    }

    public boolean isReceiverRegistered() {
        return !TextUtils.isEmpty(_unityCallbackReceiver);
    }

    public Boolean tryProcessOpenIntent(Intent intent) {

        if (intent == null) {
            Log.d(TAG, "tryProcessOpenIntent: intent is null");
            return false;
        }

        Bundle notificationBundle = intent.getExtras();
        if (notificationBundle == null) {
            Log.d(TAG, "tryProcessOpenIntent: intent doesn't contain bundle");
            return false;
        }

        String notificationPayload = null;

        // The presence of "custom" selects the Optimove format; otherwise the "pl" format is
        // expected.
        if (notificationBundle.containsKey("custom")) {
            Map<String, String> notificationData = NotificationHelper.createMapFromBundle(notificationBundle);
            notificationPayload = getOptimoveToolPayload(notificationData);
        } else {
            notificationPayload = getNotificationToolPayload(notificationBundle);
        }

        if (TextUtils.isEmpty(notificationPayload)) {
            return false;
        }

        // With no receiver, the payload is kept under the clicked key for later retrieval.
        if (_unityCallbackReceiver == null || TextUtils.isEmpty(_unityCallbackReceiver)) {
            saveToStorage(notificationPayload, true);
        } else {
            sendNotificationToUnity("OnNotificationReceivedCallback", notificationPayload);
        }

        // Clearing the extras makes a later call with the same intent find no bundle and return
        // false, so one tap is delivered once.
        intent.replaceExtras((Bundle) null);

        return true;
    }

    private String getNotificationToolPayload(Bundle notificationBundle) {
        String notificationObjectString = notificationBundle.getString("pl");
        if (TextUtils.isEmpty(notificationObjectString)) {
            Log.d(TAG, "tryProcessOpenIntent: bundle doesn't contain serialized custom data object [pl]");
            return null;
        }
        // The bundle path looks for a deeplink in deeplink_notification_key first and falls back
        // to rp_json.
        String notificationDeeplink = notificationBundle.getString("deeplink_notification_key", "");
        if (notificationDeeplink.isEmpty()) {
            notificationDeeplink = notificationBundle.getString("rp_json", "");
        }

        String unityNotificationJson = getUnityNotificationJson(notificationObjectString, notificationDeeplink, true);
        if (unityNotificationJson == null) {
            Log.e(TAG, "tryProcessOpenIntent: can't format notification string for Unity: unityNotificationsJson is null");
            return null;
        }
        return unityNotificationJson;
    }

    /**
     * Returns true for any non-null map, even when no payload could be built.
     */
    public Boolean tryProcessReceivedNotification(Map<String, String> notificationData) {

        Log.i(TAG, "tryProcessReceivedNotification: notification received with map.");
        if (notificationData == null) {
            Log.d(TAG, "tryProcessReceivedNotification: notificationData is null");
            return false;
        }

        String notificationPayload;
        if (notificationData.containsKey("custom")) {
            notificationPayload = getOptimoveToolPayload(notificationData);
        } else {
            notificationPayload = getNotificationToolPayload(notificationData, false);
        }

        // Stored under the last-notification key, separate from clicked ones.
        if (_unityCallbackReceiver == null || TextUtils.isEmpty(_unityCallbackReceiver)) {
            saveToStorage(notificationPayload, false);
        } else {
            sendNotificationToUnity("OnNotificationReceivedWhileInGameCallback", notificationPayload);
        }

        return true;
    }

    /**
     * Expects custom to be JSON shaped like {"a":{"k.message":{"data":{"id":N}},"dl":...}}. A
     * missing object or a non-integer id throws inside the try and yields null, while a missing dl
     * becomes an empty string. The original custom string is kept as "f".
     */
    private String getOptimoveToolPayload(Map<String, String> notificationData) {
        String OptimoveNotificationData = notificationData.get("custom");
        if (TextUtils.isEmpty(OptimoveNotificationData)) {
            return null;
        }
        try {
            JSONObject customJson = new JSONObject(OptimoveNotificationData);
            JSONObject data = customJson.getJSONObject("a");
            int notificationId = data.getJSONObject("k.message").getJSONObject("data").getInt("id");
            String deeplink = data.optString("dl");

            JSONObject json = new JSONObject();
            JSONObject jsonOptions = new JSONObject();
            jsonOptions.put("t", NotificationKeys.OPTIMOVE_TOOL_TYPE_KEY);
            jsonOptions.put("mi", notificationId);

            json.put("f", OptimoveNotificationData);
            json.put("t", NotificationKeys.OPTIMOVE_PAYLOAD_TYPE_KEY);
            json.put("o", jsonOptions.toString());
            json.put("a", deeplink);
            // Always true here, including on the received-while-in-game path.
            json.put("c", true);

            return json.toString();

        } catch (JSONException e) {
            Log.e(TAG, "getOptimoveToolPayload: fail to create JSON object for unity notification");
            e.printStackTrace();
            return null;
        }
    }

    private String getNotificationToolPayload(Map<String, String> notificationData, boolean isClicked) {
        String notificationObjectString = notificationData.get("pl");
        if (TextUtils.isEmpty(notificationObjectString)) {
            Log.d(TAG, "tryProcessReceivedNotification: received notification doesn't contain serialized custom data object [pl]");
            return null;
        }

        // The map path reads its deeplink source only from rp_json.
        String unityNotificationsJson = getUnityNotificationJson(notificationObjectString, notificationData.get("rp_json"), isClicked);
        if (unityNotificationsJson == null) {
            Log.e(TAG, "tryProcessOpenIntent: can't format notification string for Unity: unityNotificationsJson is null");
            return null;
        }
        return unityNotificationsJson;

    }

    /**
     * A null message is sent as an empty string. The call runs on the current activity's UI
     * thread, using whatever receiver name is set when the Runnable executes.
     */
    public void sendNotificationToUnity(final  String callbackMethodName, String message) {
        Log.i(TAG, String.format("sendNotificationToUnity: %s", message));

        if (message == null) {
            message = "";
        }

        final String finalMessage = message;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(_unityCallbackReceiver, callbackMethodName, finalMessage);
            }
        });
    }

    public void saveToStorage(String value, boolean notificationWasClicked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Each key holds only the latest payload; a new one overwrites the previous value.
        editor.putString(notificationWasClicked ? CLICKED_NOTIFICATION_KEY : LAST_NOTIFICATION_KEY, value);
        editor.apply();
    }

    /**
     * A stored clicked payload takes priority over a received one; null when neither exists.
     */
    public String cachedNotifications() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String cachedNotification = sharedPreferences.getString(CLICKED_NOTIFICATION_KEY, null);

        if (cachedNotification != null) {
            return cachedNotification;
        } else {
            return sharedPreferences.getString(LAST_NOTIFICATION_KEY, null);
        }
    }

    public void clearCached() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.remove(LAST_NOTIFICATION_KEY);
        editor.remove(CLICKED_NOTIFICATION_KEY);
        editor.apply();
    }

    /**
     * The pl JSON must contain an int "t" and an object "o", or the result is null.
     * Integer.MIN_VALUE is the missing marker, so a real t with that value is treated as absent.
     */
    private String getUnityNotificationJson(String notificationObjectString, String rpValue, boolean isClicked) {
        try {
            Log.d(TAG, "getUnityNotificationJson: trying to format unity json out of this: " + notificationObjectString);

            JSONObject notificationWrapper = new JSONObject(notificationObjectString);

            int notificationType = notificationWrapper.optInt("t", Integer.MIN_VALUE);

            if (notificationType == Integer.MIN_VALUE) {
                Log.e(TAG, String.format("getUnityNotificationJson: can't find custom notification object type [%s.%s]",
                        "pl",
                        "t"));
                return null;
            }

            JSONObject notificationJsonObject = notificationWrapper.optJSONObject("o");
            if (notificationJsonObject == null) {
                Log.e(TAG, String.format("getUnityNotificationJson: can't find custom notification object [%s.%s]",
                        "pl",
                        "o"));
                return null;
            }

            // Gives the inner object a default type when it has none.
            if (notificationJsonObject.optInt("t", Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                notificationJsonObject.put("t", NotificationKeys.NOTIFICATION_TOOL_TYPE_KEY);
            }

            // Deeplink priority is "d" inside rpValue JSON, then the wrapper's "d", then the inner
            // object's "dl". Example: rpValue {"d":"x"} gives "x". rpValue "abc" fails to parse,
            // is logged, and after the other two checks come up empty, the raw "abc" is used.
            String adjustNotificationDeeplink = "";
            if (rpValue != null && !rpValue.isEmpty()) {
                try {
                    JSONObject deeplinkJSON = new JSONObject(rpValue);
                    adjustNotificationDeeplink = deeplinkJSON.optString("d", "");
                } catch (JSONException e) {
                    Log.e(TAG, "Unsupported deeplink value");
                }
            }

            String deeplink = adjustNotificationDeeplink;
            if (TextUtils.isEmpty(deeplink) && notificationWrapper.has("d")){
                deeplink = notificationWrapper.optString("d");
            }

            if (NotificationHelper.StringIsNullOrEmpty(deeplink)) {
                deeplink = notificationJsonObject.optString("dl");
            }

            // Fall back to the raw deeplink value when nothing could be extracted
            if (TextUtils.isEmpty(deeplink)) {
                deeplink = rpValue;
            }

            try {

                JSONObject unityJson = new JSONObject();

                // "a" is omitted when no deeplink was found.
                if (!TextUtils.isEmpty(deeplink)) {
                    unityJson.put("a", deeplink);
                }
                unityJson.put("f", notificationObjectString);
                unityJson.put("t", notificationType);
                // "o" is stored as a JSON string rather than a nested object, and "f" keeps the
                // untouched pl input.
                unityJson.put("o", notificationJsonObject.toString());
                unityJson.put("c", isClicked);

                return unityJson.toString();

            } catch (JSONException e) {
                Log.e(TAG, "getUnityNotificationJson: fail to create JSON object for unity notification");
                e.printStackTrace();
                return null;
            }
        } catch (JSONException e) {
            Log.e(TAG, String.format("getUnityNotificationJson: error while string deserialize : %s", notificationObjectString));
            e.printStackTrace();
            return null;
        }
    }

}
