/*
 * Builds fixed-shape JSON replies for recording an event. Success gives {"success":true}; failure
 * gives success false plus a message, and a null message is replaced by "Unknown error".
 */
package com.cymeza.gameservices.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class RecordEventState {
    @SerializedName("success")
    private final boolean success;

    @SerializedName("error")
    private final String error;

    private RecordEventState(boolean success, String error) {
        this.success = success;
        this.error = error;
    }

    public static String success() {
        return new Gson().toJson(new RecordEventState(true, null));
    }

    public static String error(String error) {
        return new Gson().toJson(new RecordEventState(false, error != null ? error : "Unknown error"));
    }
}
