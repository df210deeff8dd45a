/*
 * Builds the general-purpose notification and accepts any payload. The body comes from "message",
 * or else from "fb_body". The title comes from "notification_title", then "fb_title", then the
 * app's string resource. An optional "attachment" image is fetched through DownloadImageTask with
 * a 1.5 second limit before text, icons and group are set on the builder the base prepared.
 */
package com.cymeza.notificationscommon.builders;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cymeza.notificationscommon.NotificationHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SimpleNotificationBuilder extends NotificationBuilder {

    private static final String TAG = SimpleNotificationBuilder.class.getSimpleName();

    public SimpleNotificationBuilder(Context base, String primaryChannelName, String quietChannelName) {
        super(base, primaryChannelName, quietChannelName);
    }

    @Override
    public Boolean isApplicable(Map<String, String> notificationBundle) {
        return true;
    }

    @Override
    public Notification build(Map<String, String> notificationBundle) {

        if (notificationBundle == null) {
            Log.e(TAG, "build: notification bundle is null");
            return null;
        }

        Notification.Builder notificationBuilder = prepareInternalBuilder(notificationBundle);

        String bodyText = notificationBundle.get("message");
        String imagePath = notificationBundle.get("attachment");

        if (NotificationHelper.StringIsNullOrEmpty(bodyText)) {
            bodyText = notificationBundle.get("fb_body");
        }

        String title;
        // Uses containsKey rather than a null check, so a key present with a null value selects
        // that null; the next check then turns it into an empty title.
        if (notificationBundle.containsKey("notification_title")) {
            title = notificationBundle.get("notification_title");
        } else if (notificationBundle.containsKey("fb_title")) {
            title = notificationBundle.get("fb_title");
        } else {
            title = getTitle();
        }

        // A title that repeats the body is blanked so the text is not shown twice; for example,
        // title "Sale" with body "Sale" gives an empty title.
        if (title == null || TextUtils.equals(title, bodyText)) {
            title = "";
        }

        // An image alone is enough: a payload with only "attachment" is built with no body text.
        if (NotificationHelper.StringIsNullOrEmpty(bodyText) && NotificationHelper.StringIsNullOrEmpty(imagePath)) {
            Log.e(TAG, "build: notification is empty");
            return null;
        }

        setStyle(notificationBuilder, bodyText, imagePath);

        notificationBuilder.setContentText(bodyText).setTicker(bodyText);

        notificationBuilder.setLargeIcon(getBigIcon())
                .setSmallIcon(getSmallIcon())
                .setContentTitle(title);

        String groupKey = notificationBundle.get("group");
        if (!NotificationHelper.StringIsNullOrEmpty(groupKey)) {
            notificationBuilder.setGroup(groupKey);
        }

        return notificationBuilder.build();
    }

    /**
     * Blocks for up to 1500 ms waiting for the download; a timeout or failure in the task falls
     * back to big-text with the body.
     */
    private void setStyle(Notification.Builder notificationBuilder, String bodyText, String imagePath) {
        Notification.Style style;
        boolean needLoadImage = !NotificationHelper.StringIsNullOrEmpty(imagePath);
        if (!needLoadImage) {
            style = getDefaultStyle(bodyText);
        } else {
            DownloadImageTask downloadImageTask = new DownloadImageTask();
            downloadImageTask.execute(imagePath, bodyText);
            try {
                style = downloadImageTask.get(1500, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                style = getDefaultStyle(bodyText);
                ex.printStackTrace();
            }
        }
        notificationBuilder.setStyle(style);
    }
}
