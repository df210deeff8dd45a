/*
 * Builds the JSON reply to an achievement unlock. Success gives {"isUnlocked":true} because Gson
 * drops the null error; failure gives isUnlocked false with a message, and a null message becomes
 * "Unknown error".
 */
package com.cymeza.gameservices.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class UnlockAchievementState {
    @SerializedName("isUnlocked")
    private final boolean isUnlocked;

    @SerializedName("error")
    private final String error;

    private UnlockAchievementState(boolean isUnlocked, String error) {
        this.isUnlocked = isUnlocked;
        this.error = error;
    }

    public static String success() {
        return new Gson().toJson(new UnlockAchievementState(true, null));
    }

    public static String error(String error) {
        return new Gson().toJson(new UnlockAchievementState(false, error != null ? error : "Unknown error"));
    }
}
