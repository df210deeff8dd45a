/*
 * Catch-all builder that accepts every payload and builds a standard notification. It uses the
 * message as text and ticker, the app icons and title, and an optional group. Its style shows the
 * attachment image when that image can be fetched within a time limit.
 */
package com.cymeza.notifications.builders;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cymeza.notifications.NotificationHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SimpleNotificationBuilder extends NotificationBuilder {

    private static final String TAG = SimpleNotificationBuilder.class.getSimpleName();

    public SimpleNotificationBuilder(Context context, String channelName) {
        super(context, channelName);
    }


    @Override
    public Boolean isApplicable(Map<String, String> bundle) {
        return true;
    }

    @Override
    public Notification build(Map<String, String> bundle) {
        if (bundle == null) {
            Log.e(TAG, "build: notification bundle is null");
            return null;
        }

        Notification.Builder builder = prepareInternalBuilder(bundle);

        String message = bundle.get(MESSAGE_KEY);
        String attach = bundle.get(ATTACHMENT_KEY);
        // The style is set first, and this call may block the calling thread for up to 1.5
        // seconds.
        setStyle(builder, message, attach);
        builder
                .setContentText(message)
                .setTicker(message);

        builder
                .setLargeIcon(getBigIcon())
                .setSmallIcon(getSmallIcon())
                .setContentTitle(getTitle());

        String group = bundle.get(GROUP_KEY);
        // Grouping needs API 24 (N) and a non-empty group value.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !NotificationHelper.StringIsNullOrEmpty(group) )
            builder.setGroup(group);

        return builder.build();
    }

    private void setStyle(Notification.Builder builder, String message, String attach) {
        Notification.Style style = null;
        if (NotificationHelper.StringIsNullOrEmpty(attach)) {
            style = getDefaultStyle(message);
        } else {
            // The download runs in an AsyncTask so the network work happens on another thread,
            // while get() below waits for the result.
            DownloadImageTask task = new DownloadImageTask();
            task.execute(attach, message);

            try {
                // A timeout, interruption or task failure all drop back to big text; for example,
                // a download taking 2 seconds yields the plain style.
                style = task.get(1500, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                style = getDefaultStyle(message);
                e.printStackTrace();
            }
        }

        builder.setStyle(style);
    }
}
