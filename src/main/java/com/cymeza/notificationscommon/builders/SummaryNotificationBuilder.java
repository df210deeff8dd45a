/*
 * Records the body texts of messages per group key and builds an inbox-style group summary once a
 * group has at least two. The first message of a group is only recorded and yields null. Each
 * later one appends its text and returns a summary that lists every recorded line, posted on the
 * quiet channel. The recorded data stays in this instance until ClearSummaryData empties it.
 */
package com.cymeza.notificationscommon.builders;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cymeza.notificationscommon.NotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds summary notifications for grouped messages
 */
public class SummaryNotificationBuilder extends NotificationBuilder {

    private static final String TAG = SummaryNotificationBuilder.class.getSimpleName();
    /**
     * Maps each group key to its bodies in arrival order, so inbox lines appear oldest first.
     */
    private HashMap<String, List<String>> SummaryGroupsData = new HashMap<>();

    public SummaryNotificationBuilder(Context base, String primaryChannelName, String quietChannelName) {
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

        String bodyText = notificationBundle.get("message");
        String group = notificationBundle.get("group");

        if (NotificationHelper.StringIsNullOrEmpty(bodyText)) {
            bodyText = notificationBundle.get("fb_body");
        }

        // Messages without a group cannot be summarized; they return null without being recorded.
        if (NotificationHelper.StringIsNullOrEmpty(group)) {
            Log.i(TAG, "build: notification group is null or empty");
            return null;
        }

        String title;
        if (notificationBundle.containsKey("notification_title")) {
            title = notificationBundle.get("notification_title");
        } else if (notificationBundle.containsKey("fb_title")) {
            title = notificationBundle.get("fb_title");
        } else {
            title = getTitle();
        }

        if (title == null || TextUtils.equals(title, bodyText)) {
            title = "";
        }

        // Сохраняем данные для сводки
        if (!SummaryGroupsData.containsKey(group)) {
            // On the first sighting of a group, the body is stored and null is returned. For
            // example, messages A then B in group g give null first, then a summary with lines A
            // and B.
            ArrayList<String> strings = new ArrayList<>(Arrays.asList(bodyText));
            SummaryGroupsData.put(group, strings);
            return null;
        } else {
            // Later sightings extend the stored list in place, so it keeps growing until cleared.
            List<String> messages = SummaryGroupsData.get(group);
            messages.add(bodyText);

            // Summaries always go to the quiet channel, whatever the payload's sound setting. They
            // use the compat builder instead of prepareInternalBuilder, so no tap intent, sound or
            // auto-cancel is set here.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, QuietChannelName);
            builder.setLargeIcon(getBigIcon())
                    .setSmallIcon(getSmallIcon())
                    .setContentTitle(title)
                    .setContentText(bodyText);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // The expanded header uses the app's resource title, not the per-message title set
            // above.
            inboxStyle.setBigContentTitle(getTitle());

            builder.setStyle(inboxStyle);

            // Adds every recorded body as an inbox line, including the current one.
            for (String message : messages) {
                inboxStyle.addLine(message);
            }

            builder.setGroup(group).setGroupSummary(true);

            return builder.build();
        }
    }

    /**
     * Forgets all groups, so the next message in any group again starts a fresh list and returns
     * null.
     */
    public void ClearSummaryData() {
        SummaryGroupsData.clear();
    }
}
