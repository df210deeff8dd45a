/*
 * Schedules, cancels and tracks local notifications through AlarmManager. init must run first,
 * because every scheduling, cancel and storage call uses the stored context. schedule and
 * scheduleMultiple parse JSON into a LocalNotificationDto and build a broadcast intent aimed at
 * LocalNotificationListener, using the id as request code. They then set an alarm and record the
 * id in default shared preferences under savedLocalIds. cancel and clear use the same request code
 * to find and drop the alarm, then remove the id from that set, which is cached in
 * scheduledNotificationList after first use.
 */
package com.cymeza.localnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.cymeza.notificationscommon.NotificationHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalNotificationsApi {
    private static final String TAG = LocalNotificationsApi.class.getSimpleName();

    /**
     * Lazily loaded mirror of the savedLocalIds preference. saveToStorage and removeIdFromStorage
     * update it and write a copy back.
     */
    private static Set<String> scheduledNotificationList;
    private static Context context;

    /**
     * A null context is logged and ignored, so any earlier context stays in place.
     */
    public static void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init: context is null");
            return;
        }
        LocalNotificationsApi.context = context;
    }

    public static void schedule(String notificationJson) {
        Log.d(TAG, String.format("schedule [json=%s]", notificationJson));
        try {
            scheduleImpl(new JSONObject(notificationJson));
        } catch (JSONException e) {
            // Invalid JSON or a missing required key is only logged, and nothing is scheduled.
            Log.e(TAG, e.getMessage());
        }
    }

    public static boolean isRegisteredForNotifications() {
        // Uses the current Unity activity rather than the context given to init, and reports
        // whether notifications are enabled for the app.
        return NotificationManagerCompat.from(UnityPlayer.currentActivity).areNotificationsEnabled();
    }

    public static void scheduleMultiple(String notificationsJsonArray) {
        Log.d(TAG, String.format("scheduleMultiple [json=%s]", notificationsJsonArray));
        try {
            JSONArray notificationArray = new JSONArray(notificationsJsonArray);
            for (int i = 0; i < notificationArray.length(); i++) {
                // Items are scheduled in order. A JSONException stops the loop, so items before
                // the bad one stay scheduled and the rest are skipped.
                scheduleImpl(notificationArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void cancel(int id) {
        Log.d(TAG, "cancel notifications with id = " + id);
        // Rebuilds an intent with the same component and request code as scheduleImpl.
        // PendingIntent matching ignores extras, so this finds the alarm for id. With
        // FLAG_NO_CREATE, the call returns null instead of creating an intent when none exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, LocalNotificationListener.class), NotificationHelper.PendingIntentFlags(
                PendingIntent.FLAG_NO_CREATE));

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Both the alarm and the PendingIntent are cancelled, so a later FLAG_NO_CREATE lookup
            // for this id returns null.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // The id leaves storage even when no pending alarm was found.
        removeIdFromStorage(String.valueOf(id));
    }

    public static void cancelMultiple(int[] id) {
        Log.d(TAG, "cancel multiple notifications");

        for (int anId : id) {
            cancel(anId);
        }
    }

    public static void clear() {
        // Cancels every id recorded in preferences. Ids are saved as decimal strings, so parseInt
        // restores each request code.
        Set<String> copyOf = new HashSet<>(loadFromStorage());
        if (copyOf.size() > 0) {
            for (String id : copyOf) {
                cancel(Integer.parseInt(id));
            }
        }
    }

    private static void scheduleImpl(JSONObject notificationObject) throws JSONException {
        LocalNotificationDto notificationDto = LocalNotificationDto.fromJson(notificationObject);

        Log.d(TAG, String.format("Scheduling:[id=%d, message=%s]", notificationDto.id, notificationDto.message));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The fire time is now plus deltaSeconds, so 3600 sets the alarm one hour after
        // scheduling. A negative delta gives a past time, which AlarmManager fires at once.
        calendar.add(Calendar.SECOND, notificationDto.deltaSeconds);

        Intent intent = new Intent(context, LocalNotificationListener.class);

        //Required
        intent.putExtra("message", notificationDto.message);
        // These extra names become the keys in the map that the listener forwards.
        intent.putExtra("sound", notificationDto.withSound);

        //Optional
        if (!NotificationHelper.StringIsNullOrEmpty(notificationDto.group)) {
            intent.putExtra("group", notificationDto.group);
        }

        // Empty optional values are left out entirely, so in that case the listener's map has no
        // group, attachment or title key.
        if (!NotificationHelper.StringIsNullOrEmpty(notificationDto.attachmentURL)) {
            intent.putExtra("attachment", notificationDto.attachmentURL);
        }

        if (!NotificationHelper.StringIsNullOrEmpty(notificationDto.title)) {
            intent.putExtra("notification_title", notificationDto.title);
        }

        // The payload is added only when sto is non-empty, and sto must be JSON object text, or
        // new JSONObject throws and this notification is not scheduled. The payload bundles the
        // type t, the parsed object o and the deeplink d into one string extra, pl.
        if (!TextUtils.isEmpty(notificationDto.serializedTypeObject)) {
            JSONObject typeObjectJson = new JSONObject(notificationDto.serializedTypeObject);

            JSONObject payloadObject = new JSONObject();
            payloadObject.put("t", notificationDto.type);
            payloadObject.put("o", typeObjectJson);
            payloadObject.put("d", notificationDto.deeplink);

            intent.putExtra("pl", payloadObject.toString());
        }

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per id and replaces its extras, so
        // scheduling an existing id again overwrites the earlier content.
        PendingIntent sender = PendingIntent.getBroadcast(context, notificationDto.id, intent,
                NotificationHelper.PendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting an alarm for the same
        // PendingIntent replaces the previous alarm.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        // The id is recorded only after the alarm is set, so a parse failure above leaves storage
        // untouched.
        saveToStorage(String.valueOf(notificationDto.id));
    }

    private static void saveToStorage(String id) {
        // The first use fills the cache from preferences, so ids saved in earlier runs are kept.
        if (scheduledNotificationList == null) {
            scheduledNotificationList = loadFromStorage();
        }
        scheduledNotificationList.add(id);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // A fresh copy, so the preferences see a changed set and persist it
        editor.putStringSet("savedLocalIds", new HashSet<>(scheduledNotificationList));

        editor.apply();
    }

    private static void removeIdFromStorage(String id) {
        if (scheduledNotificationList == null) {
            scheduledNotificationList = loadFromStorage();
        }
        scheduledNotificationList.remove(id);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet("savedLocalIds", new HashSet<>(scheduledNotificationList));
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    private static Set<String> loadFromStorage() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // The set returned by the preferences must not be modified, so work on a copy
        return new HashSet<>(settings.getStringSet("savedLocalIds", new HashSet<String>()));
    }
}
