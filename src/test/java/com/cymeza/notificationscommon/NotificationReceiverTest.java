/*
 * Tests how NotificationReceiver turns a tapped notification's intent extras into the JSON it
 * sends to Unity's OnNotificationReceivedCallback, or caches when no Unity receiver is set.
 * start() resets static plug-in state, clears UnityPlayer's message log and fetches the receiver
 * for a fresh Activity. tapped() builds an intent from key, value pairs; deeplink() taps, idles
 * the main looper so the message is delivered, and pulls the a field from the newest message.
 */
package com.cymeza.notificationscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The user taps a notification: the game gets its payload, now or when it registers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private NotificationReceiver receiver;

    @Before
    public void start() {
        Notifications.reset();
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        receiver = NotificationReceiver.getInstance(activity);
    }

    private static Intent tapped(String... extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Arguments must come in key, value pairs.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The deep link that a tap on a notification with these extras hands to the game. */
    private String deeplink(String... extras) throws Exception {
        // Each tap must be accepted, or the lookup below would read an older message.
        assertTrue(receiver.tryProcessOpenIntent(tapped(extras)));
        shadowOf(Looper.getMainLooper()).idle();
        String line = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        JSONObject payload = new JSONObject(line.substring("Game OnNotificationReceivedCallback ".length()));
        // optString with a null default gives null when the payload has no a, which the last
        // precedence case expects.
        return payload.optString("a", null);
    }

    @Test
    public void aTapSendsThePayloadWithItsDeepLink() throws Exception {
        receiver.setUnityReceiver("Game");
        // pl holds t, an o object and d; the receiver must send d back as a.
        Intent intent = tapped("pl", "{\"t\":3,\"o\":{\"k\":1},\"d\":\"raidlegends://energy\"}");

        assertTrue(receiver.tryProcessOpenIntent(intent));
        shadowOf(Looper.getMainLooper()).idle();

        String line = UnityPlayer.messages.get(0);
        assertTrue(line.startsWith("Game OnNotificationReceivedCallback "));
        JSONObject payload = new JSONObject(line.substring("Game OnNotificationReceivedCallback ".length()));
        assertEquals("raidlegends://energy", payload.getString("a"));
        assertEquals(3, payload.getInt("t"));
        // c is true for a tap; the last test shows it false for a push that was only received.
        assertTrue(payload.getBoolean("c"));
        JSONObject options = new JSONObject(payload.getString("o"));
        // o is sent on as a string, and inside it the receiver writes its own t,
        // NOTIFICATION_TOOL_TYPE_KEY, apart from the payload's t of 3.
        assertEquals(NotificationKeys.NOTIFICATION_TOOL_TYPE_KEY, options.getInt("t"));
        assertFalse("the extras are used once", receiver.tryProcessOpenIntent(intent));
    }

    @Test
    public void deepLinkPrecedence() throws Exception {
        receiver.setUnityReceiver("Game");
        // The options carry dl and the payload carries d; the other two sources are added case by
        // case.
        String pl = "{\"t\":1,\"o\":{\"dl\":\"from-options\"},\"d\":\"from-payload\"}";
        // From strongest to weakest: d inside deeplink_notification_key JSON, d in rp_json, d in
        // pl, then dl in the options; a deeplink_notification_key that is not JSON is used as the
        // raw link, and with none of these a is absent.
        assertEquals("from-button", deeplink("pl", pl, "deeplink_notification_key", "{\"d\":\"from-button\"}",
                "rp_json", "{\"d\":\"from-rich\"}"));
        assertEquals("from-rich", deeplink("pl", pl, "rp_json", "{\"d\":\"from-rich\"}"));
        assertEquals("from-payload", deeplink("pl", pl));
        assertEquals("from-options", deeplink("pl", "{\"t\":1,\"o\":{\"dl\":\"from-options\"}}"));
        assertEquals("raw-link", deeplink("pl", "{\"t\":1,\"o\":{}}", "deeplink_notification_key", "raw-link"));
        assertNull(deeplink("pl", "{\"t\":1,\"o\":{}}"));
    }

    @Test
    public void malformedOrIncompletePayloadsAreNotProcessed() {
        // A null intent, no extras, unparsable pl, pl without o, pl without t, and custom payloads
        // lacking k.message or lacking a are all refused.
        assertFalse(receiver.tryProcessOpenIntent(null));
        assertFalse(receiver.tryProcessOpenIntent(tapped()));
        assertFalse(receiver.tryProcessOpenIntent(tapped("pl", "{not json")));
        assertFalse(receiver.tryProcessOpenIntent(tapped("pl", "{\"o\":{}}")));
        assertFalse(receiver.tryProcessOpenIntent(tapped("pl", "{\"t\":1}")));
        assertFalse(receiver.tryProcessOpenIntent(tapped("custom", "{\"a\":{}}")));
        assertFalse(receiver.tryProcessOpenIntent(tapped("custom", "{\"b\":{}}")));
        // A refused intent caches nothing.
        assertNull(receiver.cachedNotifications());
    }

    @Test
    public void aCustomFormatTapCarriesItsMessageId() throws Exception {
        receiver.setUnityReceiver("Game");
        // The custom format gives the link in a.dl and the message id in a.k.message.data.id.
        assertEquals("raidlegends://promo",
                deeplink("custom", "{\"a\":{\"k.message\":{\"data\":{\"id\":42}},\"dl\":\"raidlegends://promo\"}}"));
        String line = UnityPlayer.messages.get(0);
        JSONObject payload = new JSONObject(line.substring("Game OnNotificationReceivedCallback ".length()));
        // Custom taps carry the constant payload and tool type keys, not a t from the input.
        assertEquals(NotificationKeys.OPTIMOVE_PAYLOAD_TYPE_KEY, payload.getInt("t"));
        JSONObject options = new JSONObject(payload.getString("o"));
        assertEquals(NotificationKeys.OPTIMOVE_TOOL_TYPE_KEY, options.getInt("t"));
        assertEquals(42, options.getInt("mi"));
    }

    @Test
    public void withoutAReceiverTheTapIsKeptAndWinsOverAReceivedOne() throws Exception {
        Map<String, String> received = new HashMap<>();
        received.put("pl", "{\"t\":1,\"o\":{}}");
        // With no Unity receiver set, the received push is cached with c false.
        receiver.tryProcessReceivedNotification(received);
        assertFalse(new JSONObject(receiver.cachedNotifications()).getBoolean("c"));

        // A tap then replaces the cached entry: c turns true and t is the tap's 2.
        assertTrue(receiver.tryProcessOpenIntent(tapped("pl", "{\"t\":2,\"o\":{}}")));
        JSONObject cached = new JSONObject(receiver.cachedNotifications());
        assertTrue(cached.getBoolean("c"));
        assertEquals(2, cached.getInt("t"));
        // Nothing reaches Unity while no receiver is set.
        assertTrue(UnityPlayer.messages.isEmpty());

        // After clearCached, cachedNotifications returns null again.
        receiver.clearCached();
        assertNull(receiver.cachedNotifications());
    }
}
