/*
 * Schedules local notifications by arming AlarmManager alarms that fire LocalNotificationListener
 * a given number of seconds from now, and cancels them later. Each notification id serves both as
 * the PendingIntent request code and as an entry in a set of ids kept in default
 * SharedPreferences, which is how clear() finds earlier alarms. init must run before any other
 * method, since they all use the stored context. The id set is cached in a static field after its
 * first load and written back to preferences on every add or remove.
 */
package com.cymeza.notifications.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cymeza.notifications.NotificationHelper;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains static methods to manage local notifications
 */
public final class LocalNotificationsApi {
    private static final String TAG = LocalNotificationsApi.class.getSimpleName();

    private static final String SCHEDULE_NOTIFICATION_ID_LIST = "savedLocalIds";
    private static final String MESSAGE_KEY = "message";
    private static final String SOUND_KEY = "sound";
    private static final String ATTACHMENT_KEY = "attachment";
    private static final String GROUP_KEY = "group";

    /**
     * Held statically for the life of the process. A null argument to init leaves any earlier
     * value in place.
     */
    private static Context context;

    /**
     * Lazily filled by the first save or remove from a copy of the stored set, then kept in step
     * with preferences by rewriting the whole set after each change.
     */
    private static Set<String> scheduledNotificationList;

    /**
     * Initializes the Api with the context of the activity.
     *
     * @param context Context
     */
    public static void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init: context is null");
            return;
        }

        LocalNotificationsApi.context = context;
    }

    /**
     * Schedule a notification with description in json format.
     *
     * Example:
     * <br/>{
     * <br/>   'i': NOTIFICATION_ID, - id of notification
     * <br/>   's': SOUND, - (1/0)
     * <br/>   'm': 'Notification text',
     * <br/>   'ds': DELTA_TIME_IN_SECONDS,
     * <br/> }
     *
     * @param json JSONObject (see description for info about fields)
     */
    public static void schedule(String json) {
        Log.d(TAG, String.format("schedule [json=%s]", json));

        // A malformed string or a missing required field is logged, and nothing is scheduled.
        try {
            JSONObject notificationObject = new JSONObject(json);
            scheduleImpl(notificationObject);
        }
        catch (JSONException je) {
            Log.e(TAG, je.getMessage());
        }
    }

    /**
     * Schedule multiple scheduled notifications with description in json format.
     *
     * Example:
     * <br/>[
     * <br/>   { 'i': NOTIFICATION_ID, 's': SOUND, 'm': 'Notification text', 'ds': DELTA_TIME_IN_SECONDS},
     * <br/>   { 'i': NOTIFICATION_ID, 's': SOUND, 'm': 'Notification text', 'ds': DELTA_TIME_IN_SECONDS}
     * <br/>]
     *
     * @param json JSONObject (see description for info about fields)
     */
    public static void scheduleMultiple(String json) {
        Log.d(TAG, String.format("scheduleMultiple [json=%s]", json));

        try {
            JSONArray notificationsObject = new JSONArray(json);
            // Elements are armed in order. A JSONException on one element leaves the earlier ones
            // scheduled and skips the rest.
            for (int i = 0; i < notificationsObject.length(); i++) {
                scheduleImpl(notificationsObject.getJSONObject(i));
            }
        }
        catch (JSONException je) {
            Log.e(TAG, je.getMessage());
        }
    }

    /**
     * Cancel scheduled notification with specified id
     *
     * @param notificationId - notification id
     */
    public static void cancel(int notificationId) {
        Log.d(TAG, "cancel notifications with id = " + notificationId);

        Intent alarmIntent = new Intent(context, LocalNotificationListener.class);
        // FLAG_NO_CREATE returns the existing PendingIntent for this request code or null, so an
        // unknown id creates nothing. Intent matching ignores extras, so this bare intent matches
        // the one built in scheduleImpl. The id is removed from storage in either case.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup for this id
            // return null.
            pendingIntent.cancel();
        }
        removeIdFromStorage(String.valueOf(notificationId));
    }

    /**
     * Cancel all scheduled notifications
     */
    public static void clear() {
        // Iterates a snapshot, so the removals that cancel makes to the cached set do not disturb
        // the loop.
        Set<String> savedIds = new HashSet<>(loadFromStorage());
        if(savedIds.size() > 0){
            for (String id : savedIds) {
                cancel(Integer.parseInt(id));
            }
        }
    }

    private static void scheduleImpl(JSONObject notificationObject) throws JSONException {
        LocalNotificationDto notificationDto = LocalNotificationDto.fromJson(notificationObject);

        Log.d(TAG, String.format("Scheduling:[id=%d, message=%s]", notificationDto.id, notificationDto.message));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, ds 3600 puts the trigger one hour after now. A zero or negative delta gives
        // a time already past, which AlarmManager fires at once.
        calendar.add(Calendar.SECOND, notificationDto.deltaSeconds);

        Intent intent = new Intent(context, LocalNotificationListener.class);
        intent.putExtra(MESSAGE_KEY, notificationDto.message);
        intent.putExtra(SOUND_KEY, notificationDto.withSound);
        if (!NotificationHelper.StringIsNullOrEmpty(notificationDto.group))
            intent.putExtra(GROUP_KEY, notificationDto.group);

        if (!NotificationHelper.StringIsNullOrEmpty(notificationDto.attachmentURL)) {
            intent.putExtra(ATTACHMENT_KEY, notificationDto.attachmentURL);
        }

        // Wraps the type and the parsed sto object as {"t": type, "o": object} in the pl extra. If
        // sto is not valid JSON object text, a JSONException aborts scheduling before the alarm is
        // set.
        if(!TextUtils.isEmpty(notificationDto.serializedTypeObject)) {
            JSONObject typeProperties = new JSONObject(notificationDto.serializedTypeObject);
            JSONObject payload = new JSONObject();

            payload.put("t",notificationDto.type);
            payload.put("o", typeProperties);

            intent.putExtra("pl", payload.toString());
        }

        // Because the request code is the notification id, FLAG_UPDATE_CURRENT reuses any
        // PendingIntent with that id and replaces its extras. Scheduling the same id again
        // therefore replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationDto.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP measures the trigger time in wall-clock milliseconds and wakes the device
        // when it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        // Ids are kept as strings because SharedPreferences stores string sets. A repeated id
        // leaves the set unchanged.
        saveToStorage(String.valueOf(notificationDto.id));
    }

    private static void saveToStorage(String id) {
        if(scheduledNotificationList == null){
            scheduledNotificationList = loadFromStorage();
        }

        scheduledNotificationList.add(id);

        SharedPreferences.Editor  editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet(SCHEDULE_NOTIFICATION_ID_LIST, scheduledNotificationList);
        // apply commits the change in memory at once and writes it to disk in the background.
        editor.apply();
    }

    private static void removeIdFromStorage(String id){
        if(scheduledNotificationList == null){
            scheduledNotificationList = loadFromStorage();
        }

        scheduledNotificationList.remove(id);

        SharedPreferences.Editor  editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet(SCHEDULE_NOTIFICATION_ID_LIST, scheduledNotificationList);
        editor.apply();
    }

    // A copy is returned: the set held by SharedPreferences must not be modified in place.
    private static Set<String> loadFromStorage()
    {
        return new HashSet<>(PreferenceManager.getDefaultSharedPreferences(context).getStringSet(SCHEDULE_NOTIFICATION_ID_LIST, new HashSet<String>()));
    }

}
