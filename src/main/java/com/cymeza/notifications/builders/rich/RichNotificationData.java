/*
 * Parses the rich notification JSON into package-visible fields that RichNotificationBuilder
 * reads. The top-level keys are d for the tap deep link, r for the icon URL, iu for the image
 * object and b for the button array. Absent optional parts leave their fields null.
 */
package com.cymeza.notifications.builders.rich;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RichNotificationData {

    private static final String TAG = RichNotificationData.class.getSimpleName();

    public static final class ButtonData {
        String Text;
        String Action;
        int IconId;
    }

    public static final class ImageData {
        String ImageUrl;
        boolean UseDefault;
        boolean ForceLoad;
    }

    String NotificationClickAction;
    String IconUrl;
    ImageData ImageData;
    List<ButtonData> Buttons;

    /**
     * Any JSON error, including a null or non-object string, is logged and yields null; missing
     * keys only leave fields null, false or 0.
     */
    public static RichNotificationData parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            RichNotificationData result = new RichNotificationData();

            // optString with a null fallback keeps an absent key null rather than empty.
            result.NotificationClickAction = object.optString("d", null);
            result.IconUrl = object.optString("r", null);

            JSONObject iu = object.optJSONObject("iu");
            if (iu != null) {
                result.ImageData = new ImageData();
                result.ImageData.ImageUrl = iu.optString("u", null);
                result.ImageData.UseDefault = iu.optBoolean("d");
                result.ImageData.ForceLoad = iu.optBoolean("f");
            }

            JSONArray buttonsArray = object.optJSONArray("b");
            if (buttonsArray != null) {
                result.Buttons = new ArrayList<>();
                // Non-object entries and buttons with missing or empty text are dropped, so once b
                // exists Buttons may be empty but is not null.
                for (int i = 0; i < buttonsArray.length(); i += 1) {
                    JSONObject buttonObject = buttonsArray.optJSONObject(i);
                    if (buttonObject == null)
                        continue;

                    ButtonData data = new ButtonData();
                    data.Text = buttonObject.optString("n", null);
                    if (data.Text == null || data.Text.isEmpty())
                        continue;

                    data.Action = buttonObject.optString("dl", null);
                    // A missing icon id defaults to 0.
                    data.IconId = buttonObject.optInt("i");

                    result.Buttons.add(data);
                }
            }


            return result;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

}
