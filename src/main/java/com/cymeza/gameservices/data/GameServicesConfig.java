/*
 * Reads two threading switches from JSON, and both default to true.
 */
package com.cymeza.gameservices.data;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

public final class GameServicesConfig {
    @SerializedName("runInitializeOnUiThread")
    public boolean runInitializeOnUiThread = true;

    @SerializedName("runOperationsOnUiThread")
    public boolean runOperationsOnUiThread = true;

    public static GameServicesConfig fromJson(String json) {
        try {
            return Json.gson().fromJson(json, GameServicesConfig.class);
        } catch (JsonParseException e) {
            Log.w(GameServicesConfig.class.getName(), "Failed to parse config");
            // Unparseable input falls back to a config with both defaults, so in that case callers
            // get an object rather than null.
            return new GameServicesConfig();
        }
    }
}
