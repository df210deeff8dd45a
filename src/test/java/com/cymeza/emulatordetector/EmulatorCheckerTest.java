/*
 * Checks BatteryChecker and TelephonyChecker, each giving a verdict of 1, -1 or 0 from one source,
 * along with a description that prints the readings. The battery() helper loads property readings
 * into the BatteryManager shadow, while the telephony cases set the telephony feature, the phone
 * type and the radio version through shadows. Both checkers answer 0 when they cannot decide, as
 * with no context or no telephony.
 */
package com.cymeza.emulatordetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EmulatorCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void battery(int... readings) {
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // readings[i] goes to property id i + 1, so six entries are needed; the fourth is the one
        // the description prints as BATTERY_PROPERTY_CAPACITY.
        for (int property = 1; property <= 6; property++) {
            shadowOf(manager).setIntProperty(property, readings[property - 1]);
        }
    }

    @Test
    public void batteryVerdictFollowsTheZeroReadings() {
        // Zeros in the first three readings give 1.
        battery(0, 0, 0, 80, 5, 2);
        assertEquals(1, new BatteryChecker(app).check());
        assertTrue(new BatteryChecker(app).description().contains("BATTERY_PROPERTY_CAPACITY: 80"));

        // A nonzero first reading, 3000, turns the verdict to -1.
        battery(3000, 0, 0, 80, 5, 2);
        assertEquals(-1, new BatteryChecker(app).check());

        // Without a context the verdict is 0.
        assertEquals(0, new BatteryChecker(null).check());
    }

    @Test
    public void telephonyVerdictFollowsTheRadioVersion() {
        assertEquals("no telephony: undecided", 0, new TelephonyChecker(app).check());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // The telephony feature alone does not decide when the phone type is PHONE_TYPE_NONE.
        assertEquals(0, new TelephonyChecker(app).check());

        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // A GSM phone with an empty radio version gives 1; a nonempty version gives -1 and appears
        // in the description.
        ShadowBuild.setRadioVersion("");
        assertEquals(1, new TelephonyChecker(app).check());

        ShadowBuild.setRadioVersion("M8996-1.0");
        assertEquals(-1, new TelephonyChecker(app).check());
        assertTrue(new TelephonyChecker(app).description().contains("RadioVersion: M8996-1.0"));
    }
}
