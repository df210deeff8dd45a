// Part of the stand-in for the Login with Amazon SDK (see AuthorizationManager.java).
package com.amazon.identity.auth.device.api.authorization;

public class Scope {
    final String name;

    Scope(String name) {
        this.name = name;
    }
}
