/*
 * Converts the outcome of an access-token request into Result JSON for the Unity callback: success
 * sets r true and the token under t, while an error leaves r false and puts the message under e.
 */
package com.cymeza.amazon.Listeners;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.cymeza.JavaHandler.CallbackJsonHandler;

public class GetTokenListener implements Listener<AuthorizeResult, AuthError> {
    private final CallbackJsonHandler callback;

    public GetTokenListener(CallbackJsonHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(AuthorizeResult authorizeResult) {
        Result result = Result.Success();
        result.AccessToken = authorizeResult.getAccessToken();
        callback.onHandleResult(result.toJson());
    }

    @Override
    public void onError(AuthError authError) {
        callback.onHandleResult(Result.Error(authError.getMessage()));
    }
}
