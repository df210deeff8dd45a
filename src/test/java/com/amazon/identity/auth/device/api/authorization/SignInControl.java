/*
 * Sets the static sign-in fields of AuthorizationManager, reachable from this package: reset
 * clears user and access token and lets sign-in finish, while leaveSignInUnfinished toggles that
 * switch.
 */
package com.amazon.identity.auth.device.api.authorization;

/** Test-only control of the Login with Amazon stand-in. */
public final class SignInControl {
    public static void reset() {
        AuthorizationManager.user = null;
        AuthorizationManager.accessToken = null;
        AuthorizationManager.leaveSignInUnfinished = false;
    }

    public static void leaveSignInUnfinished(boolean unfinished) {
        AuthorizationManager.leaveSignInUnfinished = unfinished;
    }
}
