// Part of the stand-in for the Login with Amazon SDK (see authorization/AuthorizationManager.java).
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
