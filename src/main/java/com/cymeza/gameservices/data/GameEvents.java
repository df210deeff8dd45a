/*
 * Parses a JSON object whose "events" array holds GameEvent entries. It uses the shared lenient
 * Gson, so each entry is read the same way as a single event.
 */
package com.cymeza.gameservices.data;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GameEvents {
    @SerializedName("events")
    public List<GameEvent> events;

    @SuppressWarnings("WeakerAccess")
    public static GameEvents fromJson(String json) {
        try {
            // On malformed JSON a warning is logged and null is returned instead of throwing.
            return Json.gson().fromJson(json, GameEvents.class);
        } catch (JsonParseException e) {
            Log.w(GameEvents.class.getName(), "Failed to parse game events");
            return null;
        }
    }
}
