/*
 * Static helpers that Unity calls for device-level actions: opening URLs, sharing text, holding
 * the screen on, asking for an in-app review, opening the app's system settings pages and checking
 * whether notifications are enabled. Apart from the methods that take a Context or Activity, they
 * act on UnityPlayer.currentActivity.
 */
package com.cymeza.utils;

import static android.content.Intent.ACTION_SEND;
import static android.content.Intent.ACTION_VIEW;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public final class UtilsProvider {
    private static final String TAG = UtilsProvider.class.getSimpleName();

    public static void openUrl(Context context, String url) {
        if (context == null) {
            Log.e(TAG, "openUrl: context must be not null");
            return;
        }

        if (url == null || url.isEmpty()) {
            Log.e(TAG, "openUrl: url must be not null and not empty");
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-activity context, such as
        // the application context passed in from showRateApp's fallback.
        context.startActivity(new Intent(ACTION_VIEW, Uri.parse(url))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void KeepScreenOn(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "KeepScreenOn: activity must be not null");
            return;
        }

        // Window flags must be changed on the UI thread, so the change is posted there from
        // whichever thread calls in. The flag holds until DisableKeepScreenOn clears it.
        activity.runOnUiThread(() -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    public static void DisableKeepScreenOn(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "DisableKeepScreenOn: activity must be not null");
            return;
        }

        activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    public static void shareLink(String message) {
        if (message == null || message.isEmpty()) {
            Log.e(TAG, "shareLink: message must be not null and not empty");
            return;
        }

        Intent sendIntent = new Intent(ACTION_SEND)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Intent.EXTRA_TEXT, message)
                .setType("text/plain");

        // A null chooser title leaves the system's default share sheet title.
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        UnityPlayer.currentActivity.startActivity(shareIntent);
    }

    public static void showRateApp(String bundleId) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        ReviewManager reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                reviewManager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
            } else {
                // In-app review unavailable, fall back to the store page.
                UtilsProvider.openUrl(context, "market://details?id=" + bundleId);
            }
        });
    }

    public static void OpenAppSettings() {
        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "package:" URI names this app, so the settings screen opens on its details page
        // rather than on the app list.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void OpenAppNotificationSettings() {
        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent();
        // From Android 8 (API 26) the target app is passed in the standard EXTRA_APP_PACKAGE
        // extra; on older versions it is passed as app_package and app_uid extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        activity.startActivity(intent);
    }

    /**
     * Same check as PushNotificationsApi.isRegisteredForNotifications, run against the current
     * Unity activity.
     */
    public static boolean NotificationsEnabled() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(UnityPlayer.currentActivity);
        return notificationManager.areNotificationsEnabled();
    }
}
