/*
 * Static helpers for the notification tests. reset() sets to null or false, through reflection,
 * each static singleton, the Unity receiver name, the push receiver fields and both scheduled
 * lists, since these would otherwise carry over between tests in one JVM; field names are strings,
 * so renaming one in a plug-in makes reset throw at run time. alarms, posted, title and text read
 * the application's AlarmManager and NotificationManager through Robolectric shadows, fireAlarms
 * triggers every alarm, and sent searches UnityPlayer.messages.
 */
package com.cymeza.notificationscommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Comparator;

/** The device's side of the notification tests: fresh plug-in state, alarms, the shade. */
public final class Notifications {
    public static void reset() {
        ReflectionHelpers.setStaticField(NotificationDisplayer.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationReceiver.class, "_unityCallbackReceiver", null);
        ReflectionHelpers.setStaticField(com.cymeza.localnotifications.LocalNotificationsApi.class, "scheduledNotificationList", null);
        ReflectionHelpers.setStaticField(com.cymeza.notifications.NotificationDisplayer.class, "instance", null);
        ReflectionHelpers.setStaticField(com.cymeza.notifications.NotificationReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(com.cymeza.notifications.push.PushNotificationsApi.class, "receiverName", null);
        // false, matching the not-registered state that the push tests assert before init.
        ReflectionHelpers.setStaticField(com.cymeza.notifications.push.PushNotificationsApi.class, "receiverRegistered", false);
        ReflectionHelpers.setStaticField(com.cymeza.notifications.local.LocalNotificationsApi.class, "scheduledNotificationList", null);
    }

    public static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** Every scheduled alarm fires. */
    public static void fireAlarms() {
        // Fires each alarm regardless of its trigger time, so a ds of 60 fires as readily as 0.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            shadowOf(alarms()).fireAlarm(alarm);
        }
        // Idling lets work that the alarm handling posted to the main thread finish before the
        // shade is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The posted notifications, oldest first. */
    public static StatusBarNotification[] posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] active = shadowOf(manager).getActiveNotifications();
        // Oldest-first holds only because the plug-ins hand out ids that grow in posting order.
        Arrays.sort(active, Comparator.comparingInt(StatusBarNotification::getId));
        return active;
    }

    /** The message of the last UnitySendMessage to the object's method, after the looper ran. */
    public static String sent(String object, String method) {
        shadowOf(Looper.getMainLooper()).idle();
        // Messages have the form object, space, method, space, text, so the prefix match strips
        // both names.
        String prefix = object + " " + method + " ";
        String found = null;
        for (String line : UnityPlayer.messages) {
            // Overwriting on each match keeps the latest one; null stays when nothing matched.
            if (line.startsWith(prefix)) found = line.substring(prefix.length());
        }
        return found;
    }

    public static String title(StatusBarNotification posted) {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    public static String text(StatusBarNotification posted) {
        return String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
