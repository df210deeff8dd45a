// Part of the stand-in for the Login with Amazon SDK (see AuthorizationManager.java).
package com.amazon.identity.auth.device.api.authorization;

public class ScopeFactory {
    public static Scope scopeNamed(String name) {
        return new Scope(name);
    }
}
