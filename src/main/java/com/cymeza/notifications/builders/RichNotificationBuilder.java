package com.cymeza.notifications.builders;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class RichNotificationBuilder extends NotificationBuilder {

    private static final String TAG = RichNotificationBuilder.class.getSimpleName();
    public static final String RICH_JSON_KEY = "rp_json";

    public RichNotificationBuilder(Context context, String channelName) {
        super(context, channelName);
    }

    /**
     * Applies only when the data holds a non-empty string under rp_json; a null map, a
     * missing key or an empty string all give false.
     */
    @Override
    public Boolean isApplicable(Map<String, String> data) {
        Boolean isApplicable = false;

        if(data != null) {
            String json = data.get(RICH_JSON_KEY);
            isApplicable = !TextUtils.isEmpty(json);
        }

        return isApplicable;
    }

    @Override
    public Notification build(Map<String, String> data) {
        Log.w(TAG, "build: hasn't implemented yet");
        return null;
    }
}
