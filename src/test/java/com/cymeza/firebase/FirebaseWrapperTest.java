/*
 * Checks that FirebaseWrapper.setIsTest writes nothing under the FirebaseAnalytics log tag when
 * the flag is false, and writes an entry containing IsTest=true once it is true, read back through
 * Robolectric's captured log.
 */
package com.cymeza.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseWrapperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aTestBuildTagsEveryEventAndOtherBuildsSetNothing() {
        // The false call comes first, so the empty-log check cannot see output from the later true
        // call.
        FirebaseWrapper.setIsTest(activity, false);
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

        FirebaseWrapper.setIsTest(activity, true);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("IsTest=true"));
    }
}
