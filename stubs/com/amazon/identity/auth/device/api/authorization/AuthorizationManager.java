// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), a sign-in service that
// is not here: the user signs in at once as a new Amazon customer, and the result reaches the app
// when it resumes. Only test code sets `leaveSignInUnfinished`.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.UUID;

public class AuthorizationManager {
    static User user;
    static String accessToken;
    static boolean sandbox;
    /** The user walks away from the sign-in page. */
    static boolean leaveSignInUnfinished;

    public static void setSandboxMode(Context context, boolean isSandbox) {
        sandbox = isSandbox;
    }

    public static void authorize(AuthorizeRequest request) {
        if (leaveSignInUnfinished) {
            return;
        }
        String id = UUID.randomUUID().toString();
        user = new User("amzn1.account." + id, "Customer " + id.substring(0, 8), id.substring(0, 8) + "@example.invalid");
        accessToken = (sandbox ? "Atza|sandbox-" : "Atza|") + UUID.randomUUID();
        AuthorizeResult result = new AuthorizeResult(accessToken, user);
        request.requestContext.finish(listener -> listener.onSuccess(result));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        if (user == null) {
            listener.onError(new AuthError("No user is signed in"));
            return;
        }
        user = null;
        accessToken = null;
        listener.onSuccess(null);
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        if (user == null) {
            listener.onError(new AuthError("No user is signed in"));
            return;
        }
        listener.onSuccess(new AuthorizeResult(accessToken, user));
    }
}
