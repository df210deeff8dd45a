/*
 * Feeds push messages to PushNotificationListenerService as intents with the messaging RECEIVE
 * action and checks what reaches the shade and Unity's Game object. push() builds the intent from
 * key, value pairs, starts the service and idles the main looper, so posted work is done before
 * the asserts. start() resets the static plug-in state and Unity's message log and installs a
 * fresh Activity, from which NotificationReceiver and NotificationDisplayer are fetched with
 * getInstance. init, RequestNotificationPermission and sendTokenToUnity are called on
 * PushNotificationsApi as the game calls them.
 */
package com.cymeza.pushnotifications;

import static com.cymeza.notificationscommon.Notifications.posted;
import static com.cymeza.notificationscommon.Notifications.text;
import static com.cymeza.notificationscommon.Notifications.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.cymeza.notificationscommon.ImageServer;
import com.cymeza.notificationscommon.NotificationDisplayer;
import com.cymeza.notificationscommon.NotificationReceiver;
import com.cymeza.notificationscommon.Notifications;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pushed messages as the messaging service receives them, and the plug-in as Unity drives it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    private Activity activity;

    @Before
    public void start() {
        Notifications.reset();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private static void push(String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        // startCommand runs the service's handling of the intent directly; idling then runs what
        // it posted.
        Robolectric.buildService(PushNotificationListenerService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sent(String method) {
        return Notifications.sent("Game", method);
    }

    @Test
    public void initDeliversTheStoredNotificationThenTheToken() {
        // A payload stored before init, which init must deliver unchanged and then clear from the
        // cache.
        NotificationReceiver.getInstance(activity).saveToStorage("{\"t\":2}", true);

        PushNotificationsApi.init("Game");

        assertEquals("{\"t\":2}", sent("OnNotificationReceivedCallback"));
        assertNull(NotificationReceiver.getInstance(activity).cachedNotifications());
        // The token is sent after the stored notification; only its length is fixed.
        String token = sent("OnTokenReceivedCallback");
        assertTrue(token.length() > 20);

        // A NEW_TOKEN intent's token extra must be forwarded to Unity as it is.
        Robolectric.buildService(PushNotificationListenerService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token")).create().startCommand(0, 1);
        assertEquals("new-token", sent("OnTokenReceivedCallback"));
    }

    @Test
    public void aTokenBeforeInitIsDropped() {
        // Before init there is no receiver name, so the token is dropped rather than sent.
        PushNotificationsApi.sendTokenToUnity("early");
        assertNull(sent("OnTokenReceivedCallback"));
    }

    @Test
    public void notificationPermissionIsAskedUnlessGranted() {
        // Already granted: no permission request is made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushNotificationsApi.RequestNotificationPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Denied: a request for POST_NOTIFICATIONS is made.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushNotificationsApi.RequestNotificationPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aSimplePushIsShownWithItsNotificationTitleAndPicture() throws Exception {
        try (ImageServer images = new ImageServer()) {
            // The gcm.notification keys give title and body; r in pl's options points at a
            // picture, which makes the style BigPicture.
            push("gcm.notification.title", "Clan war", "gcm.notification.body", "Your clan needs you",
                    "pl", "{\"t\":2,\"o\":{\"r\":\"" + images.url("war.png") + "\"}}", "google.message_id", "m1");

            StatusBarNotification posted = posted()[0];
            assertEquals("Clan war", title(posted));
            assertEquals("Your clan needs you", text(posted));
            assertEquals(Notification.BigPictureStyle.class.getName(), posted.getNotification().extras.getString(Notification.EXTRA_TEMPLATE));
            Intent open = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
            assertFalse("Firebase's own keys stay out", open.hasExtra("google.message_id"));

            // A second push must leave the first notification's intent extras alone; posted()[0]
            // is still the first by id.
            push("gcm.notification.title", "Arena", "gcm.notification.body", "Fight", "pl", "{\"t\":3,\"o\":{}}");
            open = shadowOf(posted()[0].getNotification().contentIntent).getSavedIntent();
            assertTrue("the older one keeps its own payload", open.getStringExtra("pl").startsWith("{\"t\":2"));
        }
    }

    @Test
    public void aRichPushHasItsPictureIconButtonsAndDeepLinks() throws Exception {
        try (ImageServer images = new ImageServer()) {
            // message gives the text, and rp_json gives d for the main tap, r for the icon, iu.u
            // for the big picture and b for buttons; two of the three buttons become actions, the
            // first being Open with its own link.
            push("message", "Sale in the shop", "rp_json", "{\"d\":\"raidlegends://shop\",\"r\":\"" + images.url("icon.png")
                    + "\",\"iu\":{\"u\":\"" + images.url("sale.png") + "\"},"
                    + "\"b\":[{\"n\":\"Open\",\"dl\":\"raidlegends://open\"},{\"dl\":\"x\"},{\"n\":\"Later\"}]}");

            Notification notification = posted()[0].getNotification();
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals("the picture and the icon", 2, images.requests.get());
            assertEquals(2, notification.actions.length);
            assertEquals("Open", notification.actions[0].title.toString());
            assertEquals("raidlegends://open",
                    shadowOf(notification.actions[0].actionIntent).getSavedIntent().getStringExtra("deeplink_notification_key"));
            assertEquals("raidlegends://shop",
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("deeplink_notification_key"));

            // A second rich push with other links must leave the first notification's button and
            // tap intents unchanged, as read from posted()[0] below.
            push("message", "Arena", "rp_json", "{\"d\":\"raidlegends://arena\",\"b\":[{\"n\":\"Go\",\"dl\":\"raidlegends://go\"}]}");
            notification = posted()[0].getNotification();
            assertEquals("raidlegends://open",
                    shadowOf(notification.actions[0].actionIntent).getSavedIntent().getStringExtra("deeplink_notification_key"));
            assertEquals("raidlegends://shop",
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("deeplink_notification_key"));
        }
    }

    @Test
    public void aRichPushWithBadJsonShowsNothing() {
        // Unparsable rp_json means nothing is posted, even though message is present.
        push("message", "Sale", "rp_json", "{oops");
        assertEquals(0, posted().length);
    }

    @Test
    public void aCustomFormatPushUsesItsTitleAndAlert() {
        // The custom format uses title and alert as the notification's title and text.
        push("custom", "{\"a\":{\"k.message\":{\"data\":{\"id\":42}}}}", "title", "Promo", "alert", "Big sale", "bicon", "x.png");

        StatusBarNotification posted = posted()[0];
        assertEquals("Promo", title(posted));
        assertEquals("Big sale", text(posted));
    }

    @Test
    public void uninstallChecksDeletedMessagesAndEmptyPushesShowNothing() {
        // Two uninstall-tracking markers, two message_type system messages and a push with no text
        // are all dropped.
        push("adjust_purpose", "uninstall detection", "message", "x");
        push("af-uinstall-tracking", "1", "message", "x");
        push("message_type", "deleted_messages");
        push("message_type", "send_error", "google.message_id", "m2", "error", "TooManyMessages");
        push("group", "clan");
        assertEquals(0, posted().length);
    }

    @Test
    public void inTheForegroundThePushGoesToTheGameOrWaitsForIt() throws Exception {
        // In the foreground and before init there is no receiver name, so the push is neither
        // shown nor sent, only cached with c false.
        NotificationDisplayer.getInstance(activity).setIsInForeground(true);
        push("message", "In game", "pl", "{\"t\":2,\"o\":{\"k\":1},\"d\":\"raidlegends://clan\"}");
        assertEquals(0, posted().length);
        JSONObject stored = new JSONObject(NotificationReceiver.getInstance(activity).cachedNotifications());
        assertFalse(stored.getBoolean("c"));

        // After init the same push goes to OnNotificationReceivedWhileInGameCallback, with d sent
        // back as a.
        PushNotificationsApi.init("Game");
        push("message", "In game", "pl", "{\"t\":2,\"o\":{\"k\":1},\"d\":\"raidlegends://clan\"}");
        JSONObject received = new JSONObject(sent("OnNotificationReceivedWhileInGameCallback"));
        assertEquals("raidlegends://clan", received.getString("a"));
        assertEquals(2, received.getInt("t"));
    }

    @Test
    public void clearMessagesRemovesAllAndRestartsIds() {
        push("message", "one");
        push("message", "two");
        // clearMessages empties the shade, and the next push is posted with id 1 again.
        NotificationDisplayer.getInstance(activity).clearMessages();
        assertEquals(0, posted().length);

        push("message", "three");
        assertEquals(1, posted()[0].getId());
    }
}
