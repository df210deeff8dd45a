/*
 * Builds group summary notifications that list every message received for a group, keeping the
 * lines per group in an in-memory map. The first message of a group is only recorded and yields
 * null. From the second message on, each call appends the message and returns an inbox-style
 * notification marked as the group's summary. ClearSummaryData resets every group.
 */
package com.cymeza.notifications.builders;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.cymeza.notifications.NotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryNotificationBuilder extends NotificationBuilder {

    private static final String TAG = SummaryNotificationBuilder.class.getSimpleName();
    /**
     * Keyed by group value; the lists grow until ClearSummaryData and last only as long as this
     * builder instance.
     */
    private HashMap<String, List<String>> SummaryGroupsData = new HashMap<>();

    public SummaryNotificationBuilder(Context context, String channelName) {
        super(context, channelName);
    }

    @Override
    public Boolean isApplicable(Map<String, String> bundle) {
        // Applies on API 20 (KITKAT_WATCH) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    @Override
    public Notification build(Map<String, String> bundle) {
        if (bundle == null) {
            Log.e(TAG, "build: notification bundle is null");
            return null;
        }

        String message = bundle.get(MESSAGE_KEY);

        String group = bundle.get(GROUP_KEY);
        if (NotificationHelper.StringIsNullOrEmpty(group)) {
            Log.i(TAG, "build: notification group is null or empty");
            return null;
        }

        List<String> currentGroupSummaryData;
        if (!SummaryGroupsData.containsKey(group)) {
            currentGroupSummaryData = new ArrayList<>(Arrays.asList(message));
            SummaryGroupsData.put(group, currentGroupSummaryData);
            // A single message gets no summary: messages A then B in group g yield null, then a
            // summary listing A and B.
            return null;
        }

        currentGroupSummaryData = SummaryGroupsData.get(group);
        currentGroupSummaryData.add(message);

        // Unlike the other builders, this one uses NotificationCompat and skips
        // prepareInternalBuilder, so the base builder's sound setting and tap intent are not
        // applied.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, ChannelName);
        builder
                .setLargeIcon(getBigIcon())
                .setSmallIcon(getSmallIcon())
                .setContentTitle(getTitle())
                .setContentText(message);


        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

        style.setBigContentTitle(getTitle());
        builder.setStyle(style);

        for (String item: currentGroupSummaryData) {
            style.addLine(item);
        }

        builder
                .setGroup(group)
                .setGroupSummary(true);

        return builder.build();
    }

    public void ClearSummaryData() {
        SummaryGroupsData.clear();
    }
}
