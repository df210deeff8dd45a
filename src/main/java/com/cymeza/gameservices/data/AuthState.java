/*
 * Maps a sign-in task to a JSON reply with an isAuthenticated flag and, on failure, an error
 * message. Success replies omit error because Gson skips null fields.
 */
package com.cymeza.gameservices.data;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class AuthState {
    @SerializedName("isAuthenticated")
    private final boolean isAuthenticated;

    @SerializedName("error")
    private final String error;

    private AuthState(boolean isAuthenticated, String error) {
        this.isAuthenticated = isAuthenticated;
        this.error = error;
    }

    public static String fromTask(Task<AuthenticationResult> task) {
        if (!task.isSuccessful()) {
            // A null exception message passes through to error, which substitutes "Unknown error".
            return error(task.getException() == null ? "Authentication failed" : task.getException().getMessage());
        }

        AuthenticationResult result = task.getResult();
        // A missing result reads as not authenticated rather than as an error, giving
        // {"isAuthenticated":false} with no error key.
        return new Gson().toJson(new AuthState(result != null && result.isAuthenticated(), null));
    }

    public static String error(String error) {
        return new Gson().toJson(new AuthState(false, error != null ? error : "Unknown error"));
    }
}
