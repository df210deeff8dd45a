/*
 * Builds notifications for payloads that carry a "custom" key. The title comes from "title" and
 * the body from "alert". The big picture's address is formed by appending "bicon" to a fixed base,
 * and the image is fetched through DownloadImageTask with a 1.5 second cap; a timeout or failure
 * falls back to big-text. The base class supplies sound, channel and tap intent.
 */
package com.cymeza.notificationscommon.builders;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.cymeza.notificationscommon.NotificationHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OptimoveNotificationBuilder extends NotificationBuilder {

    private static final String TAG = OptimoveNotificationBuilder.class.getSimpleName();

    // Resolve url for new optimove format push
    private static final String OptimoveCdnBaseUrl = "https://media-cdn-eu-central-2.app.delivery/";

    public OptimoveNotificationBuilder(Context base, String primaryChannelName, String quietChannelName) {
        super(base, primaryChannelName, quietChannelName);
    }

    @Override
    public Boolean isApplicable(Map<String, String> notificationBundle) {
        return notificationBundle.containsKey("custom");
    }

    @Override
    public Notification build(Map<String, String> notificationBundle) {

        if (notificationBundle == null) {
            Log.e(TAG, "build: notification bundle is null");
            return null;
        }

        Notification.Builder notificationBuilder = prepareInternalBuilder(notificationBundle);
        String title = notificationBundle.get("title");
        String bodyText = notificationBundle.get("alert");

        // optimove: parse biconImage actual path
        String bicon = notificationBundle.get("bicon");
        String imageUrl = OptimoveCdnBaseUrl + bicon;

        // The notification is dropped only when both title and body are missing or empty; either
        // one alone is enough to build it.
        if (NotificationHelper.StringIsNullOrEmpty(title) && NotificationHelper.StringIsNullOrEmpty(bodyText)) {
            Log.e(TAG, "build: notification is empty");
            return null;
        }

        setStyle(notificationBuilder, bodyText, imageUrl);

        notificationBuilder.setContentText(bodyText).setTicker(bodyText);

        notificationBuilder.setLargeIcon(getBigIcon())
                .setSmallIcon(getSmallIcon())
                .setContentTitle(title);

        // The group key is optional; without it the notification is not grouped.
        String groupKey = notificationBundle.get("group");
        if (!NotificationHelper.StringIsNullOrEmpty(groupKey)) {
            notificationBuilder.setGroup(groupKey);
        }

        return notificationBuilder.build();
    }

    /**
     * Starts the download on an AsyncTask and blocks the calling thread for at most 1500 ms
     * through get. A timeout, interruption, cancellation or task failure lands in the catch, which
     * uses big-text with the body instead.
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
