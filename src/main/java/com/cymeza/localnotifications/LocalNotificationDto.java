/*
 * Holds one notification request decoded from a compact JSON object with short keys. The scheduler
 * reads it before building the alarm intent. Four keys are required and the rest are optional.
 */
package com.cymeza.localnotifications;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class LocalNotificationDto {
    private static final String TAG = LocalNotificationDto.class.getSimpleName();

    /**
     * Also used as the PendingIntent request code, so each id maps to one scheduled alarm.
     */
    int id;
    String message;
    String title;
    String group;
    String attachmentURL;
    int withSound;
    /**
     * Seconds from the moment of scheduling until the alarm fires.
     */
    int deltaSeconds;
    int type;
    String deeplink;
    String serializedTypeObject;

    static LocalNotificationDto fromJson(JSONObject notificationObject) throws JSONException {
        if (notificationObject == null) {
            Log.e(TAG, "fromJson: notificationObject is null");
            return null;
        }

        LocalNotificationDto notificationDto = new LocalNotificationDto();

        //Required
        notificationDto.id = notificationObject.getInt("i");
        // Like i, the keys s, m and ds are read with getInt or getString. These throw
        // JSONException when a key is missing or has the wrong type, and the exception propagates
        // to the caller.
        notificationDto.withSound = notificationObject.getInt("s");
        notificationDto.message = notificationObject.getString("m");
        notificationDto.deltaSeconds = notificationObject.getInt("ds");

        //Optional
        if (notificationObject.has("g")) {
            notificationDto.group = notificationObject.getString("g");
        }
        if (notificationObject.has("au")) {
            notificationDto.attachmentURL = notificationObject.getString("au");
        }
        if (notificationObject.has("t")) {
            notificationDto.title = notificationObject.getString("t");
        }

        // optInt gives 0 when nt is absent, and optString gives an empty string when sto is
        // absent. The scheduler attaches a payload only when sto is non-empty.
        notificationDto.type = notificationObject.optInt("nt");
        notificationDto.serializedTypeObject = notificationObject.optString("sto");

        if (notificationObject.has("dl")) {
            notificationDto.deeplink = notificationObject.getString("dl");
        }

        return notificationDto;
    }
}
