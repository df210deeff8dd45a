/*
 * Runs the notification plug-ins of package com.cymeza.notifications, its local and push APIs,
 * NotificationReceiver and NotificationDisplayer, with the shared Robolectric helpers from
 * notificationscommon. start() clears each plug-in singleton and UnityPlayer's message log, then
 * installs a fresh Activity, since both plug-in families keep their state in static fields. Unity
 * messages are checked through sent(), which looks only at messages to the OldGame object, the
 * name each push test passes to init.
 */
package com.cymeza.notifications;

import static com.cymeza.notificationscommon.Notifications.alarms;
import static com.cymeza.notificationscommon.Notifications.fireAlarms;
import static com.cymeza.notificationscommon.Notifications.posted;
import static com.cymeza.notificationscommon.Notifications.text;
import static com.cymeza.notificationscommon.Notifications.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.cymeza.notifications.local.LocalNotificationsApi;
import com.cymeza.notifications.push.PushNotificationsApi;
import com.cymeza.notifications.push.token.PushTokenIntentService;
import com.cymeza.notificationscommon.Notifications;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The earlier version of the notification plug-ins, which stays in the build. */
@RunWith(RobolectricTestRunner.class)
public class EarlierNotificationsTest {
    private Activity activity;

    @Before
    public void start() {
        Notifications.reset();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Returns null when no message reached that method, which the token service test relies on.
     */
    private static String sent(String method) {
        return Notifications.sent("OldGame", method);
    }

    @Test
    public void localNotificationsAreScheduledShownCancelledAndCleared() {
        LocalNotificationsApi.init(activity);
        LocalNotificationsApi.scheduleMultiple("[{\"i\":1,\"s\":1,\"m\":\"Energy\",\"ds\":0,\"g\":\"e\",\"nt\":2,\"sto\":\"{}\"},"
                + "{\"i\":2,\"s\":1,\"m\":\"Chest\",\"ds\":60},{\"i\":3,\"s\":1,\"m\":\"Arena\",\"ds\":60}]");
        // Cancelling id 2 before firing leaves two of the three alarms.
        LocalNotificationsApi.cancel(2);
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());

        // fireAlarms fires each pending alarm whatever its trigger time, so both the ds 0 and the
        // ds 60 entries post.
        fireAlarms();
        StatusBarNotification[] posted = posted();
        assertEquals(2, posted.length);
        assertEquals("Raid Legends", title(posted[0]));
        assertEquals("Energy", text(posted[0]));
        assertEquals("e", posted[0].getNotification().getGroup());
        // In this package the tap intent carries the text in a message extra.
        assertEquals("the older one keeps its own payload", "Energy",
                shadowOf(posted[0].getNotification().contentIntent).getSavedIntent().getStringExtra("message"));

        // Two more pending alarms give clear something to remove.
        LocalNotificationsApi.scheduleMultiple("[{\"i\":4,\"s\":1,\"m\":\"a\",\"ds\":60},{\"i\":5,\"s\":1,\"m\":\"b\",\"ds\":60}]");
        LocalNotificationsApi.clear();
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void pushInitRegistersSendsTheStoredNotificationAndTheToken() {
        Map<String, String> received = new HashMap<>();
        received.put("pl", "{\"t\":4,\"o\":{\"k\":2}}");
        // A push received before init is stored and reported as handled, while no receiver is
        // registered yet.
        assertTrue(NotificationReceiver.getInstance(activity).tryProcessReceivedNotification(received));
        assertFalse(PushNotificationsApi.isReceiverRegistered());

        // init registers the receiver, then sends the stored payload and a token to OldGame.
        PushNotificationsApi.init("OldGame");

        assertTrue(PushNotificationsApi.isReceiverRegistered());
        // The o object is passed on as a JSON string, so {"k":2} arrives as the quoted string
        // "{\"k\":2}".
        assertEquals("{\"t\":4,\"o\":\"{\\\"k\\\":2}\"}", sent("OnNotificationReceivedCallback"));
        // Only the token's length is checked, since its value is not fixed.
        assertTrue(sent("OnTokenReceivedCallback").length() > 20);
    }

    @Test
    public void openedAndReceivedNotificationsAreFormattedForTheGame() throws Exception {
        PushNotificationsApi.init("OldGame");
        // The tap carries both a pl payload and a deep link extra; the link arrives as a in the
        // message.
        Intent opened = new Intent().putExtra("pl", "{\"t\":1,\"o\":{\"x\":1}}").putExtra("deeplink_notification_key", "raidlegends://x");
        assertTrue(NotificationReceiver.getInstance(activity).tryProcessOpenIntent(opened));
        JSONObject json = new JSONObject(sent("OnNotificationReceivedCallback"));
        assertEquals("raidlegends://x", json.getString("a"));
        assertEquals(1, json.getInt("t"));
        assertEquals("{\"x\":1}", json.getString("o"));
        // The same intent is refused a second time, since its extras were consumed by the first
        // call.
        assertFalse(NotificationReceiver.getInstance(activity).tryProcessOpenIntent(opened));

        Map<String, String> received = new HashMap<>();
        received.put("pl", "{\"t\":5,\"o\":{}}");
        // In the foreground a received message goes to OnNotificationReceivedWhileInGameCallback
        // and nothing is posted to the shade.
        com.cymeza.notifications.NotificationDisplayer.getInstance(activity).setIsInForeground(true);
        com.cymeza.notifications.NotificationDisplayer.getInstance(activity).sendNotification(received);
        assertEquals("{\"t\":5,\"o\":\"{}\"}", sent("OnNotificationReceivedWhileInGameCallback"));
        assertEquals(0, posted().length);
    }

    @Test
    public void theTokenServiceSendsTheTokenWhenStartedWithThePermission() {
        PushNotificationsApi.init("OldGame");
        // Clearing the log removes the token sent by init, so the checks below see only what the
        // service sends.
        UnityPlayer.messages.clear();

        // Started without the RECEIVE permission, the service must send no token.
        Robolectric.buildIntentService(PushTokenIntentService.class, new Intent()).create().startCommand(0, 1);
        assertNull("not without the receive permission", sent("OnTokenReceivedCallback"));

        // After the permission is granted, a second start must send one.
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        Robolectric.buildIntentService(PushTokenIntentService.class, new Intent()).create().startCommand(0, 2);
        assertTrue(sent("OnTokenReceivedCallback").length() > 20);
    }
}
