/*
 * Robolectric tests that launch UnityMainActivity and check what it leaves in shared static state:
 * the deep link kept by DeeplinksHandler, UnityPlayer.currentActivity, and log lines from the
 * update notice, billing and Play Games paths. Each test starts the activity through launch(),
 * which takes the package's launch intent, sets optional data on it and runs create, start and
 * resume. The deep link and the purchase helper are static, so reset() clears both before every
 * test.
 */
package com.cymeza.unity_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cymeza.billing.PurchaseHelper;
import com.cymeza.deeplinkshandler.DeeplinksHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityMainActivityTest {

    @Before
    public void reset() {
        // Static state can outlive a test, so without this a link or helper from one test would
        // reach the next.
        PurchaseHelper.Destroy();
        DeeplinksHandler.cleanDeeplink();
    }

    private static ActivityController<UnityMainActivity> launch(Uri data) {
        // The launcher intent makes the activity start as it would from the home screen; a null
        // Uri leaves it with no link.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.setData(data);
        return Robolectric.buildActivity(UnityMainActivity.class, intent).create().start().resume();
    }

    /**
     * Matches on a substring, so a log message only has to contain the text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void launchRunsUpdateNoticeStoresDeepLinkAndBecomesUnitysActivity() {
        ActivityController<UnityMainActivity> controller = launch(Uri.parse("raidlegends://arena?id=7"));

        assertEquals(controller.get(), UnityPlayer.currentActivity);
        assertTrue(logged("UpdateNotice", "no newer version"));
        assertEquals("raidlegends://arena?id=7", DeeplinksHandler.getDeeplink());

        // Cleaning leaves the empty string, not null.
        DeeplinksHandler.cleanDeeplink();
        assertEquals("", DeeplinksHandler.getDeeplink());
    }

    @Test
    public void newIntentStoresItsLinkAndAnIntentWithoutDataKeepsTheOld() {
        ActivityController<UnityMainActivity> controller = launch(null);
        assertEquals("", DeeplinksHandler.getDeeplink());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("raidlegends://shop")));
        assertEquals("raidlegends://shop", DeeplinksHandler.getDeeplink());

        // ACTION_MAIN carries no data, so the link stored from the shop intent must stay.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("raidlegends://shop", DeeplinksHandler.getDeeplink());
    }

    @Test
    public void resumeAsksBillingForPurchasesAndReportsThatItIsNotPrepared() {
        // Pausing and resuming again gives onResume a second call; billing was never set up after
        // reset(), so the helper logs that it is not inited.
        launch(null).pause().resume();

        assertTrue(logged("Billing.PurchaseHelper", "OnResume: Plugin is not inited!"));
    }

    @Test
    public void activityResultFallsBackWhenPlayGamesServiceIsAbsent() {
        Activity activity = launch(null).get();

        Intent signIn = new Intent("sign-in");
        activity.startActivityForResult(signIn, 9001);

        // receiveResult finds the request by its intent and delivers RESULT_OK with null data to
        // onActivityResult.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);

        assertTrue(logged("UnityMainActivity", "can't find GooglePlayGamesService class"));
    }
}
