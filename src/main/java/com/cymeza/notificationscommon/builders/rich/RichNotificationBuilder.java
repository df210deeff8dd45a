/*
 * Builds notifications described by JSON under "rp_json", which RichNotificationData parses. build
 * fills the base-prepared builder in four steps. First comes the style: the default drawable, a
 * downloaded image or big-text. Next come action buttons, each opening the app with a deep-link
 * extra. Then come the title, text and icons, with an optional downloaded large icon. Last is a
 * content intent that carries the click deep link. Every PendingIntent gets a request code offset
 * from the payload's hash.
 */
package com.cymeza.notificationscommon.builders.rich;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cymeza.notificationscommon.ImageLoader;
import com.cymeza.notificationscommon.NotificationHelper;
import com.cymeza.notificationscommon.builders.NotificationBuilder;

import java.util.Map;

public class RichNotificationBuilder extends NotificationBuilder {

    private static final String TAG = RichNotificationBuilder.class.getSimpleName();

    private static final String RICH_JSON_KEY = "rp_json";
    /**
     * Added to the payload's code, these keep the content intent (1) and each button (10 + index)
     * as separate PendingIntents, and apart from the base class's code.
     */
    private static final int OpenNotificationId = 1;
    private static final int BaseButtonNotificationId = 10;
    /**
     * Passed as the icon for every action button.
     */
    private static final int DefaultButtonIconId = 0;

    public RichNotificationBuilder(Context base, String primaryChannelName, String quietChannelName) {
        super(base, primaryChannelName, quietChannelName);
    }

    @Override
    public Boolean isApplicable(Map<String, String> notificationBundle) {
        // A null payload, or a missing or empty "rp_json", means this builder does not apply.
        if (notificationBundle != null) {
            String json = notificationBundle.get(RICH_JSON_KEY);
            return !TextUtils.isEmpty(json);
        }

        return false;
    }

    @Override
    public Notification build(Map<String, String> notificationBundle) {
        // The payload must be non-null, as isApplicable ensures; if the JSON cannot be parsed, the
        // error is logged and null is returned.
        Notification.Builder notificationBuilder = prepareInternalBuilder(notificationBundle);
        String json = notificationBundle.get(RICH_JSON_KEY);
        RichNotificationData richNotificationData = RichNotificationData.parse(json);
        if (richNotificationData == null) {
            Log.e(TAG, "Cannot parse rich notification json.");
            return null;
        }

        String bodyText = notificationBundle.get("message");
        if (bodyText == null || TextUtils.isEmpty(bodyText)) {
            bodyText = notificationBundle.get("fb_body");
        }

        String title;
        if (notificationBundle.containsKey("notification_title")) {
            title = notificationBundle.get("notification_title");
        } else if (notificationBundle.containsKey("fb_title")) {
            title = notificationBundle.get("fb_title");
        } else {
            title = getTitle();
        }

        if (title == null || TextUtils.equals(title, bodyText)) {
            title = "";
        }

        // Order matters for the tap target: setNotificationIntent runs last, so its content intent
        // replaces the one prepareInternalBuilder set.
        setStyle(notificationBuilder, bodyText, richNotificationData);
        setButtons(notificationBuilder, richNotificationData, notificationBundle);
        setTextAndIcons(notificationBuilder, bodyText, title, richNotificationData);
        setNotificationIntent(notificationBuilder, richNotificationData, notificationBundle);

        return notificationBuilder.build();
    }

    private void setStyle(Notification.Builder notificationBuilder, String bodyText, RichNotificationData richNotificationData) {

        Notification.Style style;
        // An image is shown when the JSON had an image block that either asks for the default
        // picture or names a URL. UseDefault wins when both are present.
        boolean isImageAvailable = richNotificationData.ImageData != null &&
                (richNotificationData.ImageData.UseDefault || richNotificationData.ImageData.ImageUrl != null);

        if (isImageAvailable) {
            if (richNotificationData.ImageData.UseDefault) {
                style = createDefaultImageStyle(bodyText);
            } else {
                // ForceLoad is inverted into the cache flag, so "f": true asks ImageLoader not to
                // use its cache.
                style = createUrlImageStyle(richNotificationData.ImageData.ImageUrl,
                        bodyText, !richNotificationData.ImageData.ForceLoad);
            }
        } else {
            style = getDefaultStyle(bodyText);
        }

        notificationBuilder.setStyle(style);
    }

    private void setButtons(Notification.Builder notificationBuilder, RichNotificationData richNotificationData, Map<String, String> notificationBundle) {
        if (richNotificationData.Buttons == null) {
            return;
        }

        if (richNotificationData.Buttons.size() == 0) {
            return;
        }

        // This is only a warning: every valid button is still added, and the system may show
        // fewer.
        if (richNotificationData.Buttons.size() > 3) {
            Log.w(TAG, "Too many buttons for tiny little notification. ;(");
        }

        for (int i = 0; i < richNotificationData.Buttons.size(); i++) {
            RichNotificationData.ButtonData buttonData = richNotificationData.Buttons.get(i);
            // Skipped entries still use up their index, so request codes follow list positions.
            // For example, the third entry gets the payload's code plus 12 even if the second was
            // skipped. The payload's code keeps each notification's buttons apart.
            if (buttonData == null || buttonData.Text == null) {
                continue;
            }

            // Each button gets a fresh launch intent so it carries its own deep-link extra. If
            // none can be created, this and all remaining buttons are left out.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent == null) {
                Log.e(TAG, "setButtons: something went wrong, cannot create launch intent.");
                return;
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(createBundle(notificationBundle));
            // Set after the payload extras, so the button's action wins over any payload key with
            // the same name.
            intent.putExtra("deeplink_notification_key", buttonData.Action);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    notificationBundle.hashCode() + i + BaseButtonNotificationId, intent, NotificationHelper.PendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

            notificationBuilder.addAction(DefaultButtonIconId, buttonData.Text, pendingIntent);
        }
    }

    private void setTextAndIcons(Notification.Builder notificationBuilder, String bodyText, String title, RichNotificationData richNotificationData) {

        int smallIcon = getSmallIcon();
        Bitmap bigIcon = getBigIcon();

        // A non-empty IconUrl replaces the bundled large icon only when ImageLoader returns a
        // bitmap for it.
        if (!TextUtils.isEmpty(richNotificationData.IconUrl)) {
            Bitmap customIcon = ImageLoader.loadBitmapFromUrl(richNotificationData.IconUrl);
            if (customIcon != null) {
                bigIcon = customIcon;
            }
        }

        notificationBuilder.setLargeIcon(bigIcon);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setTicker(bodyText);
        notificationBuilder.setContentText(bodyText);
    }

    private void setNotificationIntent(Notification.Builder notificationBuilder, RichNotificationData richNotificationData, Map<String, String> notificationBundle) {

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            Log.e(TAG, "setNotificationIntent: cannot create launch intent for package: " + getPackageName());
            return;
        }

        // The deep link is put in before the payload extras, so a payload key named
        // deeplink_notification_key overwrites it, which is the reverse of the button order.
        if (richNotificationData.NotificationClickAction != null) {
            intent.putExtra("deeplink_notification_key", richNotificationData.NotificationClickAction);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(createBundle(notificationBundle));

        PendingIntent contentIntent = PendingIntent.getActivity(this,
                notificationBundle.hashCode() + OpenNotificationId, intent, NotificationHelper.PendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        notificationBuilder.setContentIntent(contentIntent);
    }
}
