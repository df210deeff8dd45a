// Part of the stand-in for the Login with Amazon SDK (see AuthorizationManager.java).
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope {
    public static Scope userId() {
        return new Scope("profile:user_id");
    }
}
