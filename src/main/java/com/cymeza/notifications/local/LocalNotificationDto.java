/*
 * Parses one scheduled-notification description from a JSON object with short keys into a plain
 * value holder that LocalNotificationsApi reads when it arms an alarm. Keys i, s, m and ds are
 * required, g and au are copied only when present, and nt and sto fall back to defaults when
 * absent.
 */
package com.cymeza.notifications.local;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class LocalNotificationDto {
    private static final String TAG = LocalNotificationDto.class.getSimpleName();

    int id;
    int withSound;
    String message;
    int deltaSeconds;
    String group;
    String attachmentURL;
    int type;
    String serializedTypeObject;

    /**
     * A missing required key makes getInt or getString throw JSONException, which rejects the
     * whole notification. An absent nt gives 0, and an absent sto gives an empty string, which
     * scheduleImpl treats as no payload.
     */
    static LocalNotificationDto fromJson(JSONObject notificationObject) throws JSONException {
        if (notificationObject == null) {
            Log.e(TAG, "fromJson: notificationObject is null");
            return null;
        }

        LocalNotificationDto dto = new LocalNotificationDto();
        dto.id = notificationObject.getInt("i");
        dto.withSound = notificationObject.getInt("s");
        dto.message = notificationObject.getString("m");
        dto.deltaSeconds = notificationObject.getInt("ds");

        if (notificationObject.has("g")) {
            dto.group = notificationObject.getString("g");
        }

        if(notificationObject.has("au")) {
            dto.attachmentURL = notificationObject.getString("au");
        }

        dto.type = notificationObject.optInt("nt");
        dto.serializedTypeObject = notificationObject.optString("sto");
        return dto;
    }
}
