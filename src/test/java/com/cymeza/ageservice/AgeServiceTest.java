/*
 * Tests AgeService's access-status and age-signal requests under Robolectric. Each request gets a
 * success and an error handler that append JSON to lists, read after idling the main looper so
 * answers posted there have arrived. setFakeResult supplies a JSON answer; the tests check the
 * JSON the service derives from it, how an error code is reported and that share status 3 stops
 * later signal requests.
 */
package com.cymeza.ageservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgeServiceTest {
    private final List<String> successes = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void start() {
        // Static state from an earlier test, a share status or an unused fake, would otherwise
        // change these results.
        ReflectionHelpers.setStaticField(AgeService.class, "shareStatus", null);
        ReflectionHelpers.setStaticField(AgeService.class, "fakeRequest", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.currentContext = activity;
    }

    /**
     * Throws IndexOutOfBoundsException, failing the test, when no answer arrived.
     */
    private static String last(List<String> results) {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private String signals(String fake) {
        AgeService.setFakeResult(fake);
        AgeService.requestAgeSignals(successes::add, errors::add);
        return last(successes);
    }

    @Test
    public void playAnswersAccessAndSignals() {
        AgeService.getAgeSignalsAccessStatus(successes::add, errors::add);
        assertEquals("{\"status\":1}", last(successes));

        AgeService.requestAgeSignals(successes::add, errors::add);
        assertEquals("{\"approvalDate\":\"\"}", last(successes));
    }

    @Test
    public void aFakeResultAnswersOneSignalsRequestWithItsMappedStatus() {
        // Fake status 2 comes back as 1, the ages pass through, and an empty approvalDate and
        // installId are added.
        assertEquals("{\"ageLower\":13,\"ageUpper\":15,\"approvalDate\":\"\",\"confirmationStatus\":1,\"installId\":\"fake_install_id\"}",
                signals("{\"ageLower\":13,\"ageUpper\":15,\"confirmationStatus\":2}"));
        assertEquals("then Play answers again", "{\"approvalDate\":\"\"}", signals(""));

        // Worked mapping: status 1 becomes 5, 3 and 4 become 0, and 9 is dropped along with
        // everything but approvalDate and installId.
        assertEquals(5, Integer.parseInt(signals("{\"confirmationStatus\":1}").replaceAll(".*\"confirmationStatus\":(\\d+).*", "$1")));
        assertEquals(0, Integer.parseInt(signals("{\"confirmationStatus\":3}").replaceAll(".*\"confirmationStatus\":(\\d+).*", "$1")));
        assertEquals(0, Integer.parseInt(signals("{\"confirmationStatus\":4}").replaceAll(".*\"confirmationStatus\":(\\d+).*", "$1")));
        assertEquals("{\"approvalDate\":\"\",\"installId\":\"fake_install_id\"}", signals("{\"confirmationStatus\":9}"));
    }

    @Test
    public void aFakeErrorCodeReachesTheErrorHandler() {
        AgeService.setFakeResult("{\"errorCode\":-3}");
        AgeService.requestAgeSignals(successes::add, errors::add);

        // Error code -3 reaches the error handler with a derived description, and no success is
        // reported.
        assertEquals("{\"errorCode\":-3,\"errorDescription\":\"Age signals error -3\"}", last(errors));
        assertEquals(0, successes.size());
    }

    @Test
    public void shareStatusThreeRefusesLaterSignalRequests() {
        AgeService.setFakeResult("{\"shareStatus\":3,\"confirmationStatus\":1}");
        // The fake also answers the access-status request; the later signals request then fails
        // with -101 without any new fake.
        AgeService.getAgeSignalsAccessStatus(successes::add, errors::add);
        assertEquals("{\"status\":3}", last(successes));

        AgeService.requestAgeSignals(successes::add, errors::add);
        assertEquals(-101, Integer.parseInt(last(errors).replaceAll(".*\"errorCode\":(-?\\d+).*", "$1")));
    }
}
