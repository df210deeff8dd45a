// Part of the stand-in for the Login with Amazon SDK (see AuthorizationManager.java).
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
    public enum Cause { FAILED_AUTHENTICATION }

    private final String description;

    public AuthCancellation(Cause cause, String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
