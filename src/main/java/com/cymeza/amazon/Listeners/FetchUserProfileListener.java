/*
 * Converts the outcome of a user-profile fetch into Result JSON for the Unity callback: success
 * sets r true with the user's id, name and email, and an error gives r false with the message in
 * e.
 */
package com.cymeza.amazon.Listeners;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.User;
import com.cymeza.JavaHandler.CallbackJsonHandler;

public class FetchUserProfileListener implements Listener<User, AuthError> {
    private final CallbackJsonHandler callback;

    public FetchUserProfileListener(CallbackJsonHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(User user) {
        Result result = Result.Success();
        result.UserId = user.getUserId();
        result.UserName = user.getUserName();
        result.UserEmail = user.getUserEmail();
        callback.onHandleResult(result.toJson());
    }

    @Override
    public void onError(AuthError authError) {
        callback.onHandleResult(Result.Error(authError.getMessage()));
    }
}
