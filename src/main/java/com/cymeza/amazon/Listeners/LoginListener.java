/*
 * Reports one authorization attempt to the Unity callback as Result JSON and records that it
 * ended. Success sets r true with the access token and, when the result has a user, the user id;
 * an error leaves r false with the message; a cancellation sets c true and carries its description
 * as the error message.
 */
package com.cymeza.amazon.Listeners;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.cymeza.JavaHandler.CallbackJsonHandler;

/**
 * Reports the sign-in to Unity: success, error or cancellation.
 */
public class LoginListener extends AuthorizeListener {
    private final CallbackJsonHandler callback;
    /**
     * Set by any of the three outcomes and never cleared in this class; AmazonApiTest expects a
     * login that finished not to be cancelled later.
     */
    private boolean loginFinished;

    public LoginListener(CallbackJsonHandler callback) {
        this.callback = callback;
    }

    public boolean isLoginFinished() {
        return loginFinished;
    }

    @Override
    public void onSuccess(AuthorizeResult authorizeResult) {
        Result result = Result.Success();
        result.AccessToken = authorizeResult.getAccessToken();
        if (authorizeResult.getUser() != null) {
            result.UserId = authorizeResult.getUser().getUserId();
        }
        finish(result.toJson());
    }

    @Override
    public void onError(AuthError authError) {
        finish(Result.Error(authError.getMessage()));
    }

    @Override
    public void onCancel(AuthCancellation cancellation) {
        Result result = new Result();
        result.IsCancelled = true;
        result.ErrorMessage = cancellation.getDescription();
        finish(result.toJson());
    }

    private void finish(String json) {
        loginFinished = true;
        callback.onHandleResult(json);
    }
}
