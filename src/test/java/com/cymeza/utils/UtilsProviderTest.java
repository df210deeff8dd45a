/*
 * Robolectric tests for the static helpers in UtilsProvider: opening a URL, the keep-screen-on
 * window flag, sharing a message, the rate-app flow, the app's settings pages and the notification
 * setting. Each test gets a fresh plain Activity and also sets it as UnityPlayer.currentActivity,
 * because helpers that take no activity argument, such as shareLink and OpenAppSettings, are
 * expected to reach it there. started() takes the next intent the application started, so a null
 * from it shows that a call started nothing.
 */
package com.cymeza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsProviderTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private Intent started() {
        // Each call removes the intent it returns from the shadow's queue, so successive calls see
        // successive starts.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openUrlOpensTheLinkAndRefusesAnEmptyOne() {
        UtilsProvider.openUrl(activity, "https://example.invalid/news");
        Intent opened = started();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.invalid/news", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An empty URL must start nothing; if it did, started() would return that intent instead
        // of null.
        UtilsProvider.openUrl(activity, "");
        assertNull(started());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        UtilsProvider.KeepScreenOn(activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        UtilsProvider.DisableKeepScreenOn(activity);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void shareLinkOpensTheChooserWithTheMessage() {
        UtilsProvider.shareLink("Join my clan: https://example.invalid/c/7");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT, and the message sits in that
        // intent's EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my clan: https://example.invalid/c/7", send.getStringExtra(Intent.EXTRA_TEXT));

        UtilsProvider.shareLink("");
        assertNull(started());
    }

    @Test
    public void rateAppFallsBackToTheStorePageWithoutTheReviewFlow() {
        UtilsProvider.showRateApp("com.cymeza.raidlegends");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.cymeza.raidlegends", started().getDataString());

        // Once the Play Store package is installed the review path runs instead: no activity is
        // started and something is logged under the ReviewManager tag.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        UtilsProvider.showRateApp("com.cymeza.raidlegends");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        assertFalse(ShadowLog.getLogsForTag("ReviewManager").isEmpty());
    }

    @Test
    public void settingsPagesOpenForThisPackage() {
        UtilsProvider.OpenAppSettings();
        Intent details = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is addressed by a package: URI, while the notification page below takes
        // the package name in EXTRA_APP_PACKAGE.
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        UtilsProvider.OpenAppNotificationSettings();
        Intent notifications = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(activity.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void notificationsEnabledFollowsTheSystemSetting() {
        // Notifications start out enabled on the Robolectric device; the shadow
        // NotificationManager then turns them off, and the helper's answer must follow.
        assertTrue(UtilsProvider.NotificationsEnabled());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(UtilsProvider.NotificationsEnabled());
    }
}
