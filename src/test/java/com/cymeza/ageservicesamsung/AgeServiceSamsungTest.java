/*
 * Tests AgeServiceSamsung under Robolectric: needToCheckAge, decided from secure settings and an
 * optional JSON list of locations, and requestAgeSignals, answered through the Galaxy Store
 * provider that GalaxyStoreControl installs and fills with an account record. Each answer is
 * parsed from the success or error list after idling the main looper. After every test the record
 * goes back to VERIFIED, 18, so a record set by one test does not reach the next.
 */
package com.cymeza.ageservicesamsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.sec.android.app.samsungapps.provider.GalaxyStoreControl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgeServiceSamsungTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> successes = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void start() {
        UnityPlayer.currentContext = app;
    }

    @After
    public void restoreTheAccount() {
        GalaxyStoreControl.record("VERIFIED", "18", "");
    }

    private void secure(String key, String value) {
        Settings.Secure.putString(app.getContentResolver(), key, value);
    }

    private JSONObject last(List<String> results) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer across both lists, so a request that answered twice or not at all
        // fails here.
        assertEquals(1, successes.size() + errors.size());
        return new JSONObject(results.get(results.size() - 1));
    }

    @Test
    public void needToCheckAgeFollowsTheSecureSettings() {
        // With gs_asaa_enable unset the check is not needed.
        assertFalse(AgeServiceSamsung.needToCheckAge(null));
        secure("gs_asaa_enable", "1");
        // Value "1" enables it; with no targets, or targets that are not valid JSON, any location
        // counts.
        assertTrue(AgeServiceSamsung.needToCheckAge(null));
        assertTrue("malformed targets restrict nothing", AgeServiceSamsung.needToCheckAge("{oops"));

        secure("gs_location_state", "TX");
        assertTrue(AgeServiceSamsung.needToCheckAge("[\"CA\",\"TX\"]"));
        // The location must match an entry exactly, case included, so "tx" does not match TX.
        assertFalse(AgeServiceSamsung.needToCheckAge("[\"CA\",\"tx\"]"));

        secure("gs_asaa_enable", "true");
        // The text "true" does not count as enabled, even with a matching location.
        assertFalse(AgeServiceSamsung.needToCheckAge("[\"TX\"]"));

        UnityPlayer.currentContext = null;
        // Without a context the answer is false.
        assertFalse(AgeServiceSamsung.needToCheckAge(null));
    }

    @Test
    public void theStoresProviderGivesTheAccountsAge() throws Exception {
        GalaxyStoreControl.install(1.0f);
        // A supervised record of 13 to 15 comes back as ageLower 13, ageUpper 15,
        // confirmationStatus 1 and a non-empty installId.
        GalaxyStoreControl.record("SUPERVISED", "13", "15");
        AgeServiceSamsung.requestAgeSignals(successes::add, errors::add);

        JSONObject age = last(successes);
        assertEquals(13, age.getInt("ageLower"));
        assertEquals(15, age.getInt("ageUpper"));
        assertEquals(1, age.getInt("confirmationStatus"));
        assertFalse(age.getString("installId").isEmpty());
    }

    @Test
    public void withoutTheStoreTheProviderIsUnavailable() throws Exception {
        // No provider was installed in this test, which gives error code 10000; a version below
        // 1.0 gives the same.
        AgeServiceSamsung.requestAgeSignals(successes::add, errors::add);
        assertEquals(10000, last(errors).getInt("errorCode"));
    }

    @Test
    public void aProviderBelowVersionOneIsUnavailable() throws Exception {
        GalaxyStoreControl.install(0.9f);
        AgeServiceSamsung.requestAgeSignals(successes::add, errors::add);
        assertEquals(10000, last(errors).getInt("errorCode"));
    }

    @Test
    public void aFailedResultIsReportedWithItsMessage() throws Exception {
        GalaxyStoreControl.install(1.2f);
        // A provider failure becomes code 10001 with the provider's message as description.
        GalaxyStoreControl.fail(3, "Samsung account not signed in");
        AgeServiceSamsung.requestAgeSignals(successes::add, errors::add);

        JSONObject error = last(errors);
        assertEquals(10001, error.getInt("errorCode"));
        assertEquals("Samsung account not signed in", error.getString("errorDescription"));
    }

    @Test
    public void aBadAgeIsAnUnexpectedError() throws Exception {
        GalaxyStoreControl.install(1.0f);
        // An age that is not a number gives error code 0.
        GalaxyStoreControl.record("DECLARED", "eighteen", "");
        AgeServiceSamsung.requestAgeSignals(successes::add, errors::add);

        assertEquals(0, last(errors).getInt("errorCode"));
    }
}
