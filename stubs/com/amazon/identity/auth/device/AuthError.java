// Part of the stand-in for the Login with Amazon SDK (see api/authorization/AuthorizationManager.java).
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
