/*
 * Converts a player-id task into a JSON reply holding "playerId" or "error". Gson drops whichever
 * field is null.
 */
package com.cymeza.gameservices.data;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class PlayerState {
    @SerializedName("playerId")
    private final String playerId;

    @SerializedName("error")
    private final String error;

    private PlayerState(String playerId, String error) {
        this.playerId = playerId;
        this.error = error;
    }

    public static String fromTask(Task<String> task) {
        if (!task.isSuccessful()) {
            // A failure whose exception has no message ends up as "Unknown error" by way of error.
            return error(task.getException() == null ? "Failed to get player id" : task.getException().getMessage());
        }
        // A successful task with a null id yields {}, since both fields are then null.
        return success(task.getResult());
    }

    public static String error(String error) {
        return new Gson().toJson(new PlayerState(null, error != null ? error : "Unknown error"));
    }

    private static String success(String playerId) {
        return new Gson().toJson(new PlayerState(playerId, null));
    }
}
