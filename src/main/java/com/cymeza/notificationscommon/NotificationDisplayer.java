/*
 * Turns incoming push data maps into system notifications through a single ContextWrapper
 * instance. sendNotification drops uninstall-check pushes. When the app is flagged as in the
 * foreground, it hands the data to NotificationReceiver instead of showing anything. Otherwise it
 * tries the Optimove, Rich and Simple builders in that order, and only the Simple path also
 * produces a group summary. Regular and summary notifications draw their ids from one shared
 * counter, and each group's summary id is remembered so later summaries replace the earlier one.
 * On Android O and later the constructor creates the primary and quiet channels whose ids all four
 * builders receive. clearMessages resets the notifications, the counter and the summary state
 * together.
 */
package com.cymeza.notificationscommon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.cymeza.notificationscommon.builders.OptimoveNotificationBuilder;
import com.cymeza.notificationscommon.builders.SimpleNotificationBuilder;
import com.cymeza.notificationscommon.builders.SummaryNotificationBuilder;
import com.cymeza.notificationscommon.builders.rich.RichNotificationBuilder;

import java.util.HashMap;
import java.util.Map;

public class NotificationDisplayer extends ContextWrapper {
    /*** Constants ***/
    private static final String TAG = NotificationDisplayer.class.getSimpleName();

    private static final String PRIMARY_CHANNEL = "cymeza_default";
    private static final String QUIET_CHANNEL = "quiet_default";

    private static final String PRIMARY_CHANNEL_NAME = "Primary Channel";
    private static final String QUIET_CHANNEL_NAME = "Quiet Channel";

    /*** Fields ***/
    // Singleton.
    private static volatile NotificationDisplayer instance;

    private final SimpleNotificationBuilder SimpleBuilder;
    private final RichNotificationBuilder RichBuilder;
    private final OptimoveNotificationBuilder OptimoveBuilder;
    private final SummaryNotificationBuilder SummaryBuilder;

    private NotificationManager manager;
    private boolean isInForeground;
    /**
     * Starts at 0 and is pre-incremented, so the first id handed out is 1.
     */
    private int notificationId = 0;
    /**
     * Maps a summary's group name to the notification id its summary was first shown with.
     */
    private HashMap<String, Integer> summaryNotifications;

    private NotificationDisplayer(Context context) {
        super(context);

        summaryNotifications = new HashMap<String, Integer>();

        // Each builder gets this wrapper as its context plus both channel ids.
        SimpleBuilder = new SimpleNotificationBuilder(this, PRIMARY_CHANNEL, QUIET_CHANNEL);
        RichBuilder = new RichNotificationBuilder(this, PRIMARY_CHANNEL, QUIET_CHANNEL);
        OptimoveBuilder = new OptimoveNotificationBuilder(this, PRIMARY_CHANNEL, QUIET_CHANNEL);
        SummaryBuilder = new SummaryNotificationBuilder(this, PRIMARY_CHANNEL, QUIET_CHANNEL);

        // Notification channels exist only from API 26, so older devices skip creating them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initChannels();
        }
    }

    /**
     * Only the context from the first call is wrapped; contexts passed later are ignored.
     */
    public static NotificationDisplayer getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationDisplayer.class) {
                if (instance == null) {
                    instance = new NotificationDisplayer(context);
                }
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initChannels() {

        NotificationChannel primaryChannel = CreateChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationChannel quietChannel = CreateChannel(QUIET_CHANNEL, QUIET_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

        getManager().createNotificationChannel(primaryChannel);
        getManager().createNotificationChannel(quietChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel CreateChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        // Only the default-importance channel gets an explicit notification sound and audio
        // attributes.
        if (importance == NotificationManager.IMPORTANCE_DEFAULT) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
        }

        return channel;
    }

    /**** PUBLIC METHODS ****/

    public void setIsInForeground(boolean isInForeground)  {
        // Read on each sendNotification call; while true, no system notification is posted.
        this.isInForeground = isInForeground;
    }

    public void sendNotification(Map<String, String> notificationData) {
        if (notificationData == null) {
            Log.e(TAG, "sendNotification: notification bundle is null");
            return;
        }

        // Data carrying adjust_purpose "uninstall detection" or an af-uinstall-tracking key is
        // dropped without showing anything.
        String adjustUninstall = notificationData.get("adjust_purpose");
        if (!NotificationHelper.StringIsNullOrEmpty(adjustUninstall) &&
                adjustUninstall.equals("uninstall detection"))
        {
            Log.i(TAG, "sendNotification: catch adjust uninstall detection check");
            return;
        }

        if (notificationData.containsKey("af-uinstall-tracking")) {
            Log.i(TAG, "sendNotification: catch AppsFlyer uninstall tracking check");
            return;
        }

        if (isInForeground) {
            Log.i(TAG, "sendNotification: game is in foreground, trying to send notification to unity.");
            NotificationReceiver.getInstance(getApplicationContext()).tryProcessReceivedNotification(notificationData);
            return;
        }

        // The id is taken before building, so a build that fails still uses up a number.
        int id = getNextNotificationId();
        Notification notification = null, summaryNotification = null;

        // The first builder whose isApplicable accepts the data wins, so reordering these checks
        // changes which format is shown.
        if (OptimoveBuilder.isApplicable(notificationData)) {
            notification = OptimoveBuilder.build(notificationData);

        } else if (RichBuilder.isApplicable(notificationData)) {
            notification = RichBuilder.build(notificationData);

        } else if (SimpleBuilder.isApplicable(notificationData)) {
            notification = SimpleBuilder.build(notificationData);

            // A summary is built only for Simple notifications, and only when the notification
            // itself was built.
            if (notification != null) {
                summaryNotification = SummaryBuilder.build(notificationData);
            }
        }

        if (notification == null) {
            Log.e(TAG, "sendNotification: built notification is null");
            return;
        }

        getManager().notify(id, notification);
        Log.i(TAG, "sendNotification: notification added to service for displaying");

        if (summaryNotification != null) {
            sendSummaryNotification(summaryNotification);
        }
    }

    /**
     * With the counter reset, ids start again at 1 after clearing.
     */
    public void clearMessages() {
        getManager().cancelAll();
        summaryNotifications.clear();
        SummaryBuilder.ClearSummaryData();
        notificationId = 0;
    }

    /**** PRIVATE METHODS ****/

    private int getNextNotificationId() {
        return ++notificationId;
    }

    /**
     * Fetched lazily and cached for later calls.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private void sendSummaryNotification(Notification summaryNotification) {
        if (summaryNotification == null) {
            Log.i(TAG, "sendNotification: built summary notification is null");
            return;
        }
        String groupName = summaryNotification.getGroup();
        int summaryNotificationId;

        // Example: if the first message in group g gets id 1, its summary gets id 2. The next
        // message in g gets id 3 and reuses summary id 2, so the existing summary is updated in
        // place. Summaries with a null group all share one id.
        if (!summaryNotifications.containsKey(groupName)) {
            summaryNotificationId = getNextNotificationId();
            summaryNotifications.put(groupName, summaryNotificationId);
        } else {
            summaryNotificationId = summaryNotifications.get(groupName);
        }

        NotificationManagerCompat.from(this).notify(summaryNotificationId, summaryNotification);

        Log.i(TAG, "sendSummaryNotification: summary notification added to service for displaying");
    }
}
