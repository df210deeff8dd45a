/*
 * Drives GameServicesClient through the static entry points Unity calls, with GamesControl's
 * reset, unlocked, pendingEvents and uploadedEvents showing what reached Play Games. Each call
 * answers a callback, here results::add, with a JSON string. last() idles the main looper first so
 * that posted callbacks have run. start() resets GamesControl, sends an empty config and installs
 * a fresh Activity as UnityPlayer.currentActivity, so each test begins from the default flags and
 * a live activity.
 */
package com.cymeza.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.GamesControl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameServicesClientTest {
    /**
     * Every JSON string given to a callback is appended here in arrival order; last() reads only
     * the newest.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() {
        GamesControl.reset();
        // An empty JSON config restores the default threading flags that the threading test
        // changes through this same static call.
        GameServicesClient.SetConfig("{}");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JSONObject last() throws Exception {
        // Idling runs any result posted to the main thread before get(size - 1), which would throw
        // on an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(results.get(results.size() - 1));
    }

    @Test
    public void signedInPlayerAchievementsAndEvents() throws Exception {
        GameServicesClient.Initialize(results::add);
        assertTrue(last().getBoolean("isAuthenticated"));

        GameServicesClient.UnlockAchievement("CgkI_clan_founder", results::add);
        assertTrue(last().getBoolean("isUnlocked"));

        GameServicesClient.LoadAchievements(results::add);
        JSONArray achievements = last().getJSONArray("achievements");
        assertEquals(3, achievements.length());
        for (int i = 0; i < achievements.length(); i++) {
            JSONObject achievement = achievements.getJSONObject(i);
            // Of the three achievements, only the one just unlocked may report isUnlocked true;
            // the other two must report false.
            assertEquals(achievement.getString("id").equals("CgkI_clan_founder"), achievement.getBoolean("isUnlocked"));
            assertTrue(achievement.getLong("xp") > 0);
        }

        GameServicesClient.GetPlayerId(results::add);
        assertFalse(last().getString("playerId").isEmpty());

        // Five properties go in, but the expected event below lists four keys: the entry typed
        // "String" rather than "string" is dropped without failing the batch.
        GameServicesClient.RecordEvents("{\"events\":[{\"eventName\":\"battle_won\",\"properties\":["
                + "{\"key\":\"hero\",\"type\":\"string\",\"stringValue\":\"Arbiter\"},"
                + "{\"key\":\"damage\",\"type\":\"long\",\"longValue\":12000},"
                + "{\"key\":\"ratio\",\"type\":\"double\",\"doubleValue\":0.75},"
                + "{\"key\":\"auto\",\"type\":\"bool\",\"boolValue\":true},"
                + "{\"key\":\"skipped\",\"type\":\"String\",\"stringValue\":\"x\"}]}]}", results::add);
        assertTrue(last().getBoolean("success"));
        // The properties appear in key order (auto, damage, hero, ratio), not in the order they
        // were sent.
        assertEquals("[battle_won{auto=true, damage=12000, hero=Arbiter, ratio=0.75}]", GamesControl.pendingEvents().toString());

        // After the upload, uploadedEvents holds one entry and pendingEvents is empty.
        GameServicesClient.RequestEventsUpload(results::add);
        assertTrue(last().getBoolean("success"));
        assertEquals(1, GamesControl.uploadedEvents().size());
        assertTrue(GamesControl.pendingEvents().isEmpty());
    }

    @Test
    public void badInputIsReportedWithoutReachingPlayGames() throws Exception {
        // Invalid input still answers the callback, here with an error string, rather than
        // throwing.
        GameServicesClient.UnlockAchievement("", results::add);
        assertEquals("Achievement id is null or empty", last().getString("error"));

        // Malformed JSON, an empty events array and an empty string all give the same error
        // message.
        for (String events : new String[]{"{not json", "{\"events\":[]}", ""}) {
            GameServicesClient.RecordEvents(events, results::add);
            assertEquals("Events are null or empty", last().getString("error"));
        }

        // One event that cannot be built records none of them.
        GameServicesClient.RecordEvents("{\"events\":[{\"eventName\":\"a\"},{\"properties\":[]}]}", results::add);
        assertFalse(last().getBoolean("success"));
        assertTrue(GamesControl.pendingEvents().isEmpty());

        // With no Activity, GetPlayerId reports an error and IsHPE answers false instead of
        // failing.
        UnityPlayer.currentActivity = null;
        GameServicesClient.GetPlayerId(results::add);
        assertEquals("Activity is null", last().getString("error"));
        assertFalse(GameServicesClient.IsHPE());
    }

    @Test
    public void isHpeFollowsTheDeviceFeature() {
        assertFalse(GameServicesClient.IsHPE());
        // The shadow package manager turns on the system feature that IsHPE is expected to check.
        shadowOf(UnityPlayer.currentActivity.getPackageManager())
                .setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(GameServicesClient.IsHPE());
    }

    @Test
    public void threadingFlagsChooseTheUiThreadOrTheCallersThread() throws Exception {
        // Called from a plain thread under the default config, the unlock is posted to the UI
        // thread, so nothing is unlocked until the main looper is idled.
        Thread caller = new Thread(() -> GameServicesClient.UnlockAchievement("CgkI_first_victory", results::add));
        caller.start();
        caller.join();
        assertTrue("waits for the UI thread", GamesControl.unlocked().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, GamesControl.unlocked().size());

        // runOperationsOnUiThread given as the string "0" must count as false, just like the
        // boolean form used for runInitializeOnUiThread.
        GameServicesClient.SetConfig("{\"runOperationsOnUiThread\":\"0\",\"runInitializeOnUiThread\":false}");
        caller = new Thread(() -> GameServicesClient.UnlockAchievement("CgkI_arena_master", results::add));
        caller.start();
        caller.join();
        // No idle is needed: the unlock already ran on the caller's thread before join returned.
        assertEquals("ran on the caller's thread", 2, GamesControl.unlocked().size());
    }
}
