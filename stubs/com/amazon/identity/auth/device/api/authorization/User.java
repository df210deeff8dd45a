// Part of the stand-in for the Login with Amazon SDK (see AuthorizationManager.java): the
// signed-in Amazon customer.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/**
 * fetch answers at once from the stored sign-in in this stub, unlike the SDK, which fetches the
 * profile from Amazon.
 */
public class User {
    private final String userId;
    private final String name;
    private final String email;

    User(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        if (AuthorizationManager.user == null) {
            listener.onError(new AuthError("No user is signed in"));
        } else {
            listener.onSuccess(AuthorizationManager.user);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return name;
    }

    public String getUserEmail() {
        return email;
    }
}
