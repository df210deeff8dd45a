/*
 * Parses the rich-notification JSON into plain fields read by RichNotificationBuilder. The fields
 * are the click deep link "d", the large icon URL "r", an optional image block "iu" and a button
 * array "b". The image block holds URL "u", default flag "d" and force flag "f". Each button holds
 * name "n", deep link "dl" and icon "i". Absent parts stay null or false, and JSON that cannot be
 * parsed makes parse return null.
 */
package com.cymeza.notificationscommon.builders.rich;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RichNotificationData {
    private static final String TAG = RichNotificationData.class.getSimpleName();

    public final static class ImageData {
        String ImageUrl;
        boolean UseDefault;
        boolean ForceLoad;
    }

    public final static class ButtonData {
        String Text;
        String Action;
        int IconId;
    }

    String IconUrl;

    ImageData ImageData;
    String NotificationClickAction;

    List<ButtonData> Buttons;

    public static RichNotificationData parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            RichNotificationData richNotificationData = new RichNotificationData();
            // Passing null as the fallback keeps absent keys null rather than empty.
            richNotificationData.NotificationClickAction = jsonObject.optString("d", null);
            richNotificationData.IconUrl = jsonObject.optString("r", null);

            JSONObject imageInfo = jsonObject.optJSONObject("iu");
            if (imageInfo != null) {
                richNotificationData.ImageData = new ImageData();
                richNotificationData.ImageData.ImageUrl = imageInfo.optString("u", null);
                // optBoolean gives false when the key is missing.
                richNotificationData.ImageData.UseDefault = imageInfo.optBoolean("d");
                richNotificationData.ImageData.ForceLoad = imageInfo.optBoolean("f");
            }

            JSONArray buttons = jsonObject.optJSONArray("b");
            if (buttons != null) {
                // A present array, even an empty one, gives a non-null list. Non-object entries
                // and buttons without a name are dropped, so list positions can differ from JSON
                // positions; for example, ["x", {"n":"A"}] yields one button at index 0.
                richNotificationData.Buttons = new ArrayList<>();
                for (int index = 0; index < buttons.length(); index++) {

                    JSONObject button = buttons.optJSONObject(index);
                    if (button != null) {
                        ButtonData buttonData = new ButtonData();
                        buttonData.Text = button.optString("n", null);
                        if (buttonData.Text == null || buttonData.Text.isEmpty()) {
                            //Can't bee button without name;(
                            continue;
                        }

                        buttonData.Action = button.optString("dl", null);
                        buttonData.IconId = button.optInt("i");
                        richNotificationData.Buttons.add(buttonData);
                    }
                }
            }

            return richNotificationData;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return null;
        }
    }
}
