/*
 * Base for builders that turn a string-map payload into an Android Notification, wrapping a
 * Context for resource and package lookups. Subclasses answer isApplicable and build, usually
 * calling prepareInternalBuilder first for the channel, sound, auto-cancel and tap intent. They
 * then add text, icons and a style from the helpers here. Titles and icons are looked up by fixed
 * resource names in the app package. Image styles fall back to big text when no bitmap is
 * available.
 */
package com.cymeza.notifications.builders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cymeza.notifications.ImageLoader;
import com.cymeza.notifications.NotificationHelper;

import java.util.Map;

public abstract class NotificationBuilder extends ContextWrapper {

    private static final String TAG = NotificationBuilder.class.getSimpleName();

    private static final String NOTIFICATION_TITLE_KEY = "notification_title";
    private static final String DEFAULT_NOTIFICATION_IMAGE_KEY = "default_notification_image";

    private static final String SYSTEM_BIG_ICON_NAME = "ic_notifications";
    private static final String SYSTEM_SMALL_ICON_NAME = "ic_notifications_small";

    /**
     * Set as the channel id on Android O and later; subclasses also pass it to NotificationCompat.
     */
    protected final String ChannelName;

    /**
     * Keys that subclasses read from the payload map.
     */
    protected static final String ATTACHMENT_KEY = "attachment";
    protected static final String GROUP_KEY = "group";
    protected static final String MESSAGE_KEY = "message";
    protected static final String SOUND_KEY = "sound";

    protected NotificationBuilder(Context context, String channelName) {
        super(context);
        this.ChannelName = channelName;

    }

    protected Notification.Builder prepareInternalBuilder(Map<String, String> bundle) {
        Notification.Builder result = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            result.setChannelId(ChannelName);

        // Sound plays unless the payload's sound value is exactly "0", with "1" passed as the
        // fallback; for example, "false" still plays the default notification sound.
        String useSound = NotificationHelper.getOfDefault(bundle, SOUND_KEY, "1");

        if (!useSound.equals("0"))
            result.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        result
                .setAutoCancel(true)
                .setContentIntent(buildNotificationIntent(bundle));

        return result;
    }

    private PendingIntent buildNotificationIntent(Map<String, String> bundle) {
        // Create a launch intent for this application
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // Starts the activity in a new task when needed, which launching from outside an activity
        // requires.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every payload entry is copied into the extras so the launched activity can read the
        // notification data.
        launchIntent.putExtras(createBundle(bundle));

        // The request code comes from the payload, so each notification keeps its own extras.
        return PendingIntent.getActivity(
                this,
                bundle.hashCode(),
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public abstract Boolean isApplicable(Map<String, String> bundle);

    public abstract Notification build(Map<String, String> bundle);

    /**
     * Copies each map entry as a string extra; an empty map gives an empty Bundle.
     */
    protected Bundle createBundle(Map<String, String> args) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry: args.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    protected String getTitle() {
        // Resolves the string resource by name at run time; getIdentifier returns 0 when no such
        // resource exists.
        int resId = getResources().getIdentifier(NOTIFICATION_TITLE_KEY, "string", getPackageName());
        if (resId == 0)
        {
            Log.e(TAG, "getTitle: can't find resource for key [" + NOTIFICATION_TITLE_KEY + "]");
            // A missing title resource yields an empty title rather than a failure.
            return "";
        }


        return getString(resId);
    }

    /**
     * Returns 0 when the drawable is absent, as getIdentifier does.
     */
    protected int getSmallIcon() {
        return getResources().getIdentifier(SYSTEM_SMALL_ICON_NAME, "drawable", getPackageName());
    }

    protected Bitmap getBigIcon() {
        int bigIconId = getResources().getIdentifier(SYSTEM_BIG_ICON_NAME, "drawable", getPackageName());
        // The bitmap may be null when the drawable cannot be decoded.
        return BitmapFactory.decodeResource(getResources(), bigIconId);
    }

    /**
     * Loads the image from the URL or a cache, passing cacheOnDisk through to the loader; a null
     * bitmap falls back to big text.
     */
    protected Notification.Style createUrlImageStyle(String url, String bigText, Boolean cacheOnDisk) {
        Bitmap bitmap = ImageLoader.loadImageFromUrlOrCached(this, url, cacheOnDisk);
        if (bitmap == null) {
            return getDefaultStyle(bigText);
        }

        return new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(bigText);
    }

    protected Notification.Style getDefaultStyle(String bigText) {
        return new Notification.BigTextStyle().bigText(bigText);
    }

    /**
     * Uses the app drawable named by DEFAULT_NOTIFICATION_IMAGE_KEY. A missing or undecodable
     * image, or an exception during lookup, gives the plain big-text style.
     */
    protected Notification.Style createDefaultImageStyle(String bigText) {
        Notification.Style result;
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier(DEFAULT_NOTIFICATION_IMAGE_KEY, "drawable", getPackageName());

            Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
            if (bitmap == null)
                return getDefaultStyle(bigText);
            result = new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(bigText);
        } catch (Exception e) {
            e.printStackTrace();
            result = getDefaultStyle(bigText);
        }

        return result;
    }


}
