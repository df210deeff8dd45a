/*
 * Reports a sign-out to the Unity callback: success gives exactly {"r":true}, since Gson leaves
 * out the null fields, and an error gives r false with the message in e.
 */
package com.cymeza.amazon.Listeners;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.cymeza.JavaHandler.CallbackJsonHandler;

public class LogoutListener implements Listener<Void, AuthError> {
    private final CallbackJsonHandler callback;

    public LogoutListener(CallbackJsonHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void unused) {
        callback.onHandleResult(Result.Success().toJson());
    }

    @Override
    public void onError(AuthError authError) {
        callback.onHandleResult(Result.Error(authError.getMessage()));
    }
}
