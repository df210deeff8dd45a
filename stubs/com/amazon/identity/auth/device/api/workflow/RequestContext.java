// Part of the stand-in for the Login with Amazon SDK (see
// api/authorization/AuthorizationManager.java): the sign-in started from an activity finishes
// there, and its result reaches the registered listeners when the activity resumes.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RequestContext {
    private final List<AuthorizeListener> listeners = new ArrayList<>();
    private Consumer<AuthorizeListener> pending;

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AuthorizeListener listener) {
        listeners.remove(listener);
    }

    /** Where the sign-in's result waits for the app to come back. */
    public void finish(Consumer<AuthorizeListener> result) {
        pending = result;
    }

    public void onResume() {
        if (pending != null) {
            Consumer<AuthorizeListener> result = pending;
            pending = null;
            for (AuthorizeListener listener : new ArrayList<>(listeners)) {
                result.accept(listener);
            }
        }
    }
}
