/*
 * Exercises LocalNotificationsApi under Robolectric: JSON strings, as Unity passes them, become
 * AlarmManager alarms, fireAlarms triggers them, and the resulting shade is read through posted().
 * start() clears static plug-in state with Notifications.reset, then builds an Activity, makes it
 * UnityPlayer.currentActivity and passes it to init, so each test schedules against a fresh list.
 * The API also records scheduled ids in the default SharedPreferences under savedLocalIds, which
 * savedIds() reads back.
 */
package com.cymeza.localnotifications;

import static com.cymeza.notificationscommon.Notifications.alarms;
import static com.cymeza.notificationscommon.Notifications.fireAlarms;
import static com.cymeza.notificationscommon.Notifications.posted;
import static com.cymeza.notificationscommon.Notifications.text;
import static com.cymeza.notificationscommon.Notifications.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.cymeza.notificationscommon.ImageServer;
import com.cymeza.notificationscommon.Notifications;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsApiTest {
    private Activity activity;

    @Before
    public void start() {
        Notifications.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        LocalNotificationsApi.init(activity);
    }

    /**
     * Counts alarms still pending in the shadow AlarmManager; cancel and clear are expected to
     * remove them.
     */
    private int scheduledAlarms() {
        return shadowOf(alarms()).getScheduledAlarms().size();
    }

    private Set<String> savedIds() {
        // Ids are stored as strings, so id 4 shows up as "4"; null means the set was never
        // written.
        return PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("savedLocalIds", null);
    }

    @Test
    public void aFiredAlarmPostsTheNotificationWithItsPayload() throws Exception {
        // The sto value is itself a JSON string, so it is escaped twice: once for Java and once
        // inside the outer JSON.
        LocalNotificationsApi.schedule("{\"i\":5,\"s\":1,\"m\":\"Your energy is full\",\"ds\":3600,\"g\":\"energy\","
                + "\"nt\":3,\"sto\":\"{\\\"k\\\":1}\",\"dl\":\"raidlegends://energy\"}");
        assertEquals(1, scheduledAlarms());
        // A ds of 3600 must put the trigger at least 3,590,000 ms past the current clock; the 10 s
        // of slack covers the time between scheduling and this check.
        assertTrue(shadowOf(alarms()).getScheduledAlarms().get(0).getTriggerAtMs() >= System.currentTimeMillis() + 3590_000);

        fireAlarms();

        // The posted id is 1 although i is 5, so the shade id does not come from i.
        StatusBarNotification posted = posted()[0];
        assertEquals(1, posted.getId());
        // With no t key the title is the default one; in the next test t sets it.
        assertEquals("Raid Legends", title(posted));
        assertEquals("Your energy is full", text(posted));
        assertEquals("energy", posted.getNotification().getGroup());
        // An s of 1 gives cymeza_default; in the next test an s of 0 gives quiet_default with no
        // sound.
        assertEquals("cymeza_default", posted.getNotification().getChannelId());
        Intent open = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
        // The tap intent carries one pl extra in a new shape: nt becomes t, the sto object becomes
        // o and dl becomes d.
        JSONObject payload = new JSONObject(open.getStringExtra("pl"));
        assertEquals(3, payload.getInt("t"));
        assertEquals(1, payload.getJSONObject("o").getInt("k"));
        assertEquals("raidlegends://energy", payload.getString("d"));
    }

    @Test
    public void theSecondOfAGroupAlsoPostsTheSummaryAndSilentOnesGoToTheQuietChannel() {
        // Both have ds 0 and share the group clan; the first has s 1, the second s 0 and its own
        // title.
        LocalNotificationsApi.scheduleMultiple("[{\"i\":1,\"s\":1,\"m\":\"First\",\"ds\":0,\"g\":\"clan\"},"
                + "{\"i\":2,\"s\":0,\"m\":\"Second\",\"ds\":0,\"g\":\"clan\",\"t\":\"Clan\"}]");
        fireAlarms();

        StatusBarNotification[] posted = posted();
        // Two notifications plus a group summary, which is posted last and so sorts last by id.
        assertEquals(3, posted.length);
        assertEquals("Clan", title(posted[1]));
        assertEquals("quiet_default", posted[1].getNotification().getChannelId());
        assertNull(posted[1].getNotification().sound);
        assertNotNull(posted[0].getNotification().sound);

        Notification summary = posted[2].getNotification();
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("clan", summary.getGroup());
        // The summary lists each grouped message's text in posting order.
        CharSequence[] lines = summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("First", lines[0].toString());
        assertEquals("Second", lines[1].toString());
    }

    @Test
    public void anAttachmentGivesAPictureLoadedOnce() throws Exception {
        // try-with-resources stops the local HTTP server even if an assertion fails.
        try (ImageServer images = new ImageServer()) {
            String url = images.url("arena.png");
            // Both entries point at the same picture URL through au.
            LocalNotificationsApi.scheduleMultiple("[{\"i\":1,\"s\":1,\"m\":\"Arena\",\"ds\":0,\"au\":\"" + url + "\"},"
                    + "{\"i\":2,\"s\":1,\"m\":\"Arena again\",\"ds\":0,\"au\":\"" + url + "\"}]");
            fireAlarms();

            for (StatusBarNotification posted : posted()) {
                assertEquals(Notification.BigPictureStyle.class.getName(),
                        posted.getNotification().extras.getString(Notification.EXTRA_TEMPLATE));
            }
            // The server counts every request, so 1 rather than 2 shows the shared URL was
            // downloaded only once.
            assertEquals("the second comes from the cache", 1, images.requests.get());
        }
    }

    @Test
    public void cancelClearAndTheRegistrationCheck() {
        // ds 60 keeps all four alarms pending until they are cancelled.
        LocalNotificationsApi.scheduleMultiple("[{\"i\":1,\"s\":1,\"m\":\"a\",\"ds\":60},{\"i\":2,\"s\":1,\"m\":\"b\",\"ds\":60},"
                + "{\"i\":3,\"s\":1,\"m\":\"c\",\"ds\":60},{\"i\":4,\"s\":1,\"m\":\"d\",\"ds\":60}]");
        assertEquals(4, scheduledAlarms());

        LocalNotificationsApi.cancel(1);
        // Single and batch cancel both remove the alarm and the saved id, leaving only "4".
        LocalNotificationsApi.cancelMultiple(new int[]{2, 3});
        assertEquals(1, scheduledAlarms());
        assertEquals(Set.of("4"), savedIds());

        // clear drops every alarm and leaves an empty, not null, saved id set.
        LocalNotificationsApi.clear();
        assertEquals(0, scheduledAlarms());
        assertTrue(savedIds().isEmpty());

        assertTrue(LocalNotificationsApi.isRegisteredForNotifications());
        // The shadow NotificationManager lets the test switch notifications off, which
        // isRegisteredForNotifications must then report.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(LocalNotificationsApi.isRegisteredForNotifications());
    }

    @Test
    public void malformedJsonAndMissingRequiredKeysScheduleNothing() {
        // Each input is rejected without throwing: unparsable JSON, a missing m, and a sto that is
        // not a JSON object.
        LocalNotificationsApi.schedule("{not json");
        LocalNotificationsApi.schedule("{\"i\":1,\"s\":1,\"ds\":0}");
        LocalNotificationsApi.schedule("{\"i\":2,\"s\":1,\"m\":\"x\",\"ds\":0,\"sto\":\"not an object\"}");
        assertEquals(0, scheduledAlarms());

        // A bad entry stops the list; the ones before it stay scheduled.
        LocalNotificationsApi.scheduleMultiple("[{\"i\":1,\"s\":1,\"m\":\"a\",\"ds\":0},{\"i\":2,\"m\":\"b\"},{\"i\":3,\"s\":1,\"m\":\"c\",\"ds\":0}]");
        // A count of 1: the first entry stays scheduled, while the third, though valid, is never
        // reached.
        assertEquals(1, scheduledAlarms());
    }
}
