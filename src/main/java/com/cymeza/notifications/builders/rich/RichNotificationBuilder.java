/*
 * Builds notifications from a compact JSON description carried under the rp_json payload key and
 * parsed by RichNotificationData; it applies only when that key is non-empty. build starts from
 * the base builder, then sets the image style, action buttons, title, icons and text. It finishes
 * with a tap intent that can carry a deep link. Each button and the tap get their own
 * PendingIntent request code derived from the payload map's hash.
 */
package com.cymeza.notifications.builders.rich;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cymeza.notifications.ImageLoader;
import com.cymeza.notifications.builders.NotificationBuilder;

import java.util.Map;

public class RichNotificationBuilder extends NotificationBuilder {

    private static final String TAG = RichNotificationBuilder.class.getSimpleName();
    private static final String RICH_JSON_KEY = "rp_json";
    /**
     * 0 is passed as the icon of every action button.
     */
    private static final int DefaultButtonIconId = 0;
    /**
     * Button i uses the payload's code + 10 + i (the third button gets + 12). The click intent
     * uses + 1 and the base builder the payload's code. Separate codes stop FLAG_UPDATE_CURRENT
     * from overwriting each other's extras.
     */
    private static final int BaseButtonNotificationId = 10;
    /**
     * Offset added to the payload hash for the tap intent, keeping it apart from the base
     * builder's code.
     */
    private static final int OpenNotificationId = 1;

    public RichNotificationBuilder(Context context, String channelName) {
        super(context, channelName);
    }

    @Override
    public Boolean isApplicable(Map<String, String> args) {
        // A null map is not applicable.
        if (args != null) {
            String json = args.get(RICH_JSON_KEY);
            return !TextUtils.isEmpty(json);
        }

        return false;
    }

    @Override
    public Notification build(Map<String,String> bundle) {
        // The base builder sets a content intent using the payload's own hash code;
        // setNotificationIntent replaces it when a launch intent exists.
        Notification.Builder builder = prepareInternalBuilder(bundle);

        String json = bundle.get(RICH_JSON_KEY);
        RichNotificationData data = RichNotificationData.parse(json);
        // Malformed JSON makes parse return null, and no notification is built.
        if (data == null) {
            Log.e(TAG, "Cannot parse rich notification json.");
            return null;
        }

        String defaultText = bundle.get(MESSAGE_KEY);

        setStyle(builder, defaultText, data);
        setButtons(builder, data, bundle);
        setTextAndIcons(builder, defaultText, data);
        setNotificationIntent(builder, data, bundle);

        return builder.build();
    }

    private void setStyle(Notification.Builder builder, String defaultText, RichNotificationData data) {
        Notification.Style style;
        // UseDefault takes precedence over a URL; with neither set, or with no image object at
        // all, the style is plain big text.
        if (data.ImageData != null && (data.ImageData.UseDefault || data.ImageData.ImageUrl != null)) {
            if (data.ImageData.UseDefault) {
                style = createDefaultImageStyle(defaultText);
            } else {
                // ForceLoad true turns disk caching off for this load by passing cacheOnDisk as
                // false.
                style = createUrlImageStyle(data.ImageData.ImageUrl, defaultText, data.ImageData.ForceLoad == false);
            }
        } else {
            style = getDefaultStyle(defaultText);
        }

        builder.setStyle(style);
    }

    private void setButtons(Notification.Builder builder, RichNotificationData data, Map<String,String> bundle) {
        if (data.Buttons == null || data.Buttons.size() == 0)
            return;

        // More than three buttons only logs a warning; the loop still adds them.
        if (data.Buttons.size() > 3)
            Log.w(TAG, "Too many buttons for tiny little notification. ;(");


        for (int i = 0; i < data.Buttons.size(); i += 1) {
            RichNotificationData.ButtonData buttonData = data.Buttons.get(i);
            // Skipped entries keep their index, so request codes follow list position: buttons at
            // index 0 and 2 get hash + 10 and hash + 12.
            if (buttonData == null || buttonData.Text == null)
                continue;

            // Create a launch intent for this application
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent == null) {
                Log.e(TAG, "setButtons: something went wrong, cannot create launch intent.");
                // Returning here drops the remaining buttons as well.
                return;
            }

            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtras(createBundle(bundle));
            // The deep link is put after the payload extras, so it overrides any payload entry
            // that uses the same key.
            launchIntent.putExtra("deeplink_notification_key", buttonData.Action);

            PendingIntent contentIntent = PendingIntent.getActivity(
                    this,
                    bundle.hashCode() + i + BaseButtonNotificationId,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            builder.addAction(DefaultButtonIconId, buttonData.Text, contentIntent);
        }
    }

    private void setTextAndIcons(Notification.Builder builder, String defaultText, RichNotificationData data) {
        int smallIconId = getSmallIcon();
        Bitmap largeIcon = getBigIcon();
        String title = getTitle();

        if (!TextUtils.isEmpty(data.IconUrl)) {
            // Called directly rather than through an AsyncTask; a null result keeps the bundled
            // big icon.
            Bitmap url = ImageLoader.loadBitmapFromUrl(data.IconUrl);
            if (url != null)
                largeIcon = url;
        }

        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(smallIconId);
        builder.setContentTitle(title);
        builder.setTicker(defaultText);
        builder.setContentText(defaultText);
    }

    private void setNotificationIntent(Notification.Builder builder, RichNotificationData data, Map<String, String> bundle) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent == null) {
            Log.e(TAG, "setNotificationIntent: cannot create launch intent for package: " + getPackageName());
            // Without a launch intent, the base builder's content intent stays in place.
            return;
        }

        // The deep link is put before the payload extras here, so a payload entry under the same
        // key would replace it.
        if (data.NotificationClickAction != null)
            launchIntent.putExtra("deeplink_notification_key", data.NotificationClickAction);

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtras(createBundle(bundle));

        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                bundle.hashCode() + OpenNotificationId,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);
    }
}
