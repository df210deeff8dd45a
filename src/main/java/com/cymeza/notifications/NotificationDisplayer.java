/*
 * Shows incoming push data as system notifications from a single process-wide instance bound to
 * the first context passed in. While the flag set by setIsInForeground is true, data is handed to
 * NotificationReceiver instead of being displayed. Otherwise the rich builder is tried before the
 * simple one, and simple notifications on Android N and later also post a group summary. One
 * counter supplies ids for both notifications and summaries, and clearMessages resets it along
 * with the per-group summary map.
 */
package com.cymeza.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.cymeza.notifications.builders.SimpleNotificationBuilder;
import com.cymeza.notifications.builders.SummaryNotificationBuilder;
import com.cymeza.notifications.builders.rich.RichNotificationBuilder;

import java.util.HashMap;
import java.util.Map;

public class NotificationDisplayer
        extends ContextWrapper {
    // region ---------------------- CONSTANTS ----------------------------

    private static final String TAG = NotificationDisplayer.class.getSimpleName();
    /**
     * Channel id shared by all three builders; the constructor creates it on Android O and later.
     */
    private static final String PRIMARY_CHANNEL = "cymeza_default";
    private static final String PRIMARY_CHANNEL_NAME = "Primary Channel";

    // region ---------------------- SINGLETON ----------------------------

    private static volatile NotificationDisplayer instance;

    public static NotificationDisplayer getInstance(Context base) {
        if (instance == null) {
            synchronized (NotificationDisplayer.class) {
                if (instance == null) {
                    instance = new NotificationDisplayer(base);
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers, including the builders that receive this, run after super(base) and
     * before the channel is created.
     */
    private NotificationDisplayer(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initChannels();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initChannels() {
        NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        this.getManager().createNotificationChannel(channel);
    }

    // endregion

    // region ---------------------- MEMBERS ------------------------------

    private boolean isInForeground;
    private NotificationManager manager;

    private final SimpleNotificationBuilder SimpleBuilder = new SimpleNotificationBuilder(this, PRIMARY_CHANNEL);
    private final RichNotificationBuilder RichBuilder = new RichNotificationBuilder(this, PRIMARY_CHANNEL);
    private final SummaryNotificationBuilder SummaryBuilder = new SummaryNotificationBuilder(this, PRIMARY_CHANNEL);

    private int notificationId = 0;
    /**
     * Maps a summary's group to the id it was first posted under, so later summaries for that
     * group replace it instead of adding another.
     */
    private HashMap<String, Integer> summaryNotifications = new HashMap<String, Integer>();

    // endregions

    // region ------------------------- PUBLIC METHODS --------------------

    public void setIsInForeground(boolean isInForeground){
        this.isInForeground = isInForeground;
    }
    public void sendNotification(Map<String, String> notificationData){
        if (notificationData == null){
            Log.e(TAG, "sendNotification: notification bundle is null");
            return;
        }
        if (isInForeground){
            Log.i(TAG, "sendNotification: game is in foreground, trying to send notification to unity.");
            NotificationReceiver.getInstance(getApplicationContext()).tryProcessReceivedNotification(notificationData);
            return;
        }

        // The id is taken before building, so a payload that no builder accepts still advances the
        // counter.
        int nextNotificationId = getNextNotificationId();
        Notification summary = null;
        Notification notification = null;
        // Summaries are built only on the simple path; rich notifications never get one.
        if (RichBuilder.isApplicable(notificationData)){
            notification = RichBuilder.build(notificationData);
        } else if (SimpleBuilder.isApplicable(notificationData)){
            notification = SimpleBuilder.build(notificationData);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                summary = SummaryBuilder.build(notificationData);
            }
        }
        if (notification == null){
            Log.e(TAG, "sendNotification: built notification is null");
            return;
        }

        this.getManager().notify(nextNotificationId, notification);
        Log.i(TAG, "sendNotification: notification added to service for displaying");

        if (summary != null){
            sendSummaryNotification(summary);
        }
    }

    /**
     * Cancels every notification from this app and resets the summary map, the summary builder's
     * data and the counter, so the next id issued is 1.
     */
    public void clearMessages(){
        this.getManager().cancelAll();
        summaryNotifications.clear();
        SummaryBuilder.ClearSummaryData();
        notificationId = 0;
    }

    // endregion

    // region ------------------------ PRIVATE -----------------------------

    private int getNextNotificationId(){
        // Pre-increment means ids start at 1 after construction or clearMessages; for example, the
        // first simple notification gets 1, its summary 2, and the next notification 3, with its
        // summary reusing 2.
        return ++notificationId;
    }

    /**
     * Looked up lazily and kept; the constructor's channel setup makes the first call.
     */
    private NotificationManager getManager(){
        if (this.manager == null){
            this.manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.manager;
    }

    private void sendSummaryNotification(Notification summary) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            return;
        if (summary == null) {
            Log.i(TAG, "sendNotification: built summary notification is null");
            return;
        }
        int id;
        // A null group is a valid HashMap key, so ungrouped summaries also share one id.
        String group = summary.getGroup();
        if (!summaryNotifications.containsKey(group)) {
            id = getNextNotificationId();
            summaryNotifications.put(group, id);
        } else {
            id = summaryNotifications.get(group);
        }
        NotificationManagerCompat.from(this).notify(id, summary);
        Log.i(TAG, "sendSummaryNotification: summary notification added to service for displaying");
    }

    // endregion
}
