/*
 * Shared base for the notification builders. It wraps a Context and fills an Android
 * Notification.Builder with sound, channel, auto-cancel and a tap intent that relaunches the app
 * with the payload as string extras. It also offers resource lookups and style helpers that
 * subclasses combine in build. Subclasses call prepareInternalBuilder first and then set the
 * style, text and icons; isApplicable reports whether a builder accepts a given payload.
 */
package com.cymeza.notificationscommon.builders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cymeza.notificationscommon.ImageLoader;
import com.cymeza.notificationscommon.NotificationHelper;

import java.util.Map;

public abstract class NotificationBuilder extends ContextWrapper {

    private static final String TAG = NotificationBuilder.class.getSimpleName();

    /**
     * On Android O and later these names are used as channel ids, and the quiet one is chosen when
     * the payload turns sound off.
     */
    protected final String QuietChannelName;
    protected final String PrimaryChannelName;

    protected NotificationBuilder(Context base, String primaryChannelName, String quietChannelName) {
        super(base);
        this.QuietChannelName = quietChannelName;
        this.PrimaryChannelName = primaryChannelName;
    }

    protected Notification.Builder prepareInternalBuilder(Map<String, String> notificationBundle) {

        Notification.Builder notificationBuilder = new Notification.Builder(this);
        String soundKey = "sound";
        // Sound is on unless the "sound" key is exactly "0", and a missing key falls back to "1".
        // So {"sound":"0"} is silent, while {} or {"sound":"2"} plays the default notification
        // tone.
        boolean isSilent = NotificationHelper.getOfDefault(notificationBundle, soundKey, "1").equals("0");

        if (!isSilent) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(uri);
        }

        // Channel ids exist only from API 26; on older versions only the sound set above decides
        // whether the notification is audible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = !isSilent ? PrimaryChannelName : QuietChannelName;
            notificationBuilder.setChannelId(channelId);
        }

        notificationBuilder.setAutoCancel(true)
                .setContentIntent(buildNotificationIntent(notificationBundle));

        return notificationBuilder;
    }

    /**
     * Opens the app's launcher activity in a new task, with every payload entry attached as an
     * extra.
     */
    private PendingIntent buildNotificationIntent(Map<String, String> notificationBundle) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtras(createBundle(notificationBundle));
        // The request code comes from the payload, so each notification keeps its own extras.
        return PendingIntent.getActivity(this, notificationBundle.hashCode(),
                launch, NotificationHelper.PendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Copies each map entry into the Bundle as a string; an empty map gives an empty Bundle.
     */
    protected Bundle createBundle(Map<String, String> notificationBundle) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> kvp : notificationBundle.entrySet()) {
            bundle.putString(kvp.getKey(), kvp.getValue());
        }
        return bundle;
    }

    public abstract Notification build(Map<String, String> notificationBundle);

    public abstract Boolean isApplicable(Map<String, String> notificationBundle);

    /**
     * Looks up the app string named notification_title at run time. getIdentifier returns 0 when
     * no such resource exists, and in that case the error is logged and an empty title is used.
     */
    protected String getTitle() {
        int appStringID = getResources().getIdentifier("notification_title", "string", getPackageName());
        if (appStringID == 0) {
            Log.e(TAG, "getTitle: can't find resource for key [notification_title]");
            return "";
        }
        return getString(appStringID);
    }

    /**
     * getIdentifier gives 0 when the app has no drawable by this name.
     */
    protected int getSmallIcon() {
        return getResources().getIdentifier("ic_notifications_small", "drawable", getPackageName());
    }

    /**
     * The bitmap can be null when the drawable cannot be decoded, so the large icon may end up
     * unset.
     */
    protected Bitmap getBigIcon() {
        int icon = getResources().getIdentifier("ic_notifications", "drawable", getPackageName());
        return BitmapFactory.decodeResource(getResources(), icon);
    }

    /**
     * Fetches the image through ImageLoader with the given cache flag, and falls back to a plain
     * big-text style when no bitmap comes back.
     */
    protected Notification.Style createUrlImageStyle(String imageUrl, String titleText, Boolean useCache) {
        Bitmap image = ImageLoader.loadImageFromUrlOrCached(this, imageUrl, useCache);
        if (image == null) {
            return getDefaultStyle(titleText);
        }
        return new Notification.BigPictureStyle().bigPicture(image).setSummaryText(titleText);
    }

    protected Notification.Style getDefaultStyle(String titleText) {
        return new Notification.BigTextStyle().bigText(titleText);
    }

    /**
     * Uses the bundled default_notification_image drawable as the big picture. A missing or
     * undecodable drawable, or any exception, drops to the big-text style, so a style is always
     * returned.
     */
    protected Notification.Style createDefaultImageStyle(String titleText) {
        try {
            Resources res = this.getResources();
            int defaultImageId = res.getIdentifier("default_notification_image", "drawable", this.getPackageName());
            Bitmap defaultImage = BitmapFactory.decodeResource(res, defaultImageId);
            if (defaultImage == null) {
                return getDefaultStyle(titleText);
            }
            return new Notification.BigPictureStyle().bigPicture(defaultImage).setSummaryText(titleText);
        } catch (Exception ex) {
            ex.printStackTrace();
            return getDefaultStyle(titleText);
        }
    }
}
