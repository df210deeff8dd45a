/*
 * Tests AmazonApi's sign-in calls with UnityMainActivity running under Robolectric. Before each
 * test SignInControl resets the sign-in state, AmazonApi's static requestContext and loginListener
 * are cleared, the activity is set up and the API is initialized. Results are JSON strings in a
 * list, and time moves only when the main looper's clock is advanced. The tests cover login
 * results waiting for a resume, profile, token and logout after a login, errors with nobody signed
 * in, the cancel ten seconds after resume, and a second login replacing the first.
 */
package com.cymeza.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.identity.auth.device.api.authorization.SignInControl;
import com.cymeza.unity_app.UnityMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonApiTest {
    private ActivityController<UnityMainActivity> controller;
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() {
        SignInControl.reset();
        ReflectionHelpers.setStaticField(AmazonApi.class, "requestContext", null);
        ReflectionHelpers.setStaticField(AmazonApi.class, "loginListener", null);
        controller = Robolectric.buildActivity(UnityMainActivity.class).setup();
        AmazonApi.Initialize(true);
    }

    private JSONObject last() throws Exception {
        return new JSONObject(results.get(results.size() - 1));
    }

    /**
     * Moves the looper clock forward without real waiting, running every post that falls due
     * within ms.
     */
    private static void waitMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loginReachesTheHandlerOnResumeThenProfileTokenAndLogout() throws Exception {
        AmazonApi.Login(results::add);
        assertTrue("the result waits for the app to resume", results.isEmpty());

        controller.pause().resume();
        JSONObject login = last();
        assertTrue(login.getBoolean("r"));
        assertTrue(login.getString("t").startsWith("Atza|sandbox-"));
        // Ten seconds after the resume, the moment an unfinished login is cancelled, there is
        // still only one result.
        waitMs(10000);
        assertEquals("a finished login is not cancelled", 1, results.size());

        AmazonApi.FetchUserProfile(results::add);
        // Profile and token must give the same user id and token the login reported.
        assertEquals(login.getString("u"), last().getString("u"));
        AmazonApi.FetchToken(results::add);
        assertEquals(login.getString("t"), last().getString("t"));

        AmazonApi.Logout(results::add);
        assertEquals("{\"r\":true}", results.get(results.size() - 1));
    }

    @Test
    public void callsWithNoOneSignedInReportErrors() throws Exception {
        AmazonApi.Logout(results::add);
        AmazonApi.FetchUserProfile(results::add);
        AmazonApi.FetchToken(results::add);

        // One result per call, each with r false and the same message.
        assertEquals(3, results.size());
        for (String result : results) {
            JSONObject json = new JSONObject(result);
            assertFalse(json.getBoolean("r"));
            assertEquals("No user is signed in", json.getString("e"));
        }
    }

    @Test
    public void anUnfinishedLoginIsCancelledTenSecondsAfterTheResume() throws Exception {
        SignInControl.leaveSignInUnfinished(true);
        AmazonApi.Login(results::add);
        controller.pause().resume();

        // Worked timing: at 9999 ms nothing has arrived, one more millisecond reaches 10000 and
        // the cancellation JSON appears with c true.
        waitMs(9999);
        assertTrue(results.isEmpty());
        waitMs(1);
        assertTrue(last().getBoolean("c"));
        assertEquals("Login canceled manually", last().getString("e"));
    }

    @Test
    public void aSecondLoginDetachesTheFirstListener() {
        List<String> first = new ArrayList<>();
        SignInControl.leaveSignInUnfinished(true);
        AmazonApi.Login(first::add);
        SignInControl.leaveSignInUnfinished(false);
        // The second login takes over the listener, so after the resume and ten seconds the first
        // handler gets neither a result nor a cancellation.
        AmazonApi.Login(results::add);

        controller.pause().resume();
        waitMs(10000);

        assertTrue(first.isEmpty());
        assertEquals(1, results.size());
    }
}
