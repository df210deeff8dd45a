/*
 * Exposes the authorization library's sign-in, sign-out, profile and token calls to Unity, each
 * reporting through a listener that wraps a CallbackJsonHandler. Login keeps a shared
 * RequestContext, created on first use from the current activity and reused afterwards, with only
 * the newest LoginListener registered on it. The host activity must forward onResume so the
 * context can deliver the login result. Each forwarded resume also schedules a delayed check that
 * cancels a login still unfinished after 10 seconds.
 */
package com.cymeza.amazon;

import android.os.Handler;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.cymeza.amazon.Listeners.FetchUserProfileListener;
import com.cymeza.amazon.Listeners.GetTokenListener;
import com.cymeza.amazon.Listeners.LoginListener;
import com.cymeza.amazon.Listeners.LogoutListener;
import com.unity3d.player.UnityPlayer;

public final class AmazonApi {

    /**
     * Static state shared by Login, onResume and the delayed cancel. The runnable reads
     * loginListener when it runs, so it checks whichever login is current at that moment.
     */
    private static LoginListener loginListener;
    private static RequestContext requestContext;

    private final static int ManualLoginCancelDelay = 10000;

    public static void Initialize(boolean isSandbox) {
        AuthorizationManager.setSandboxMode(UnityPlayer.currentActivity, isSandbox);
    }

    public static void Login(CallbackJsonHandler Callback) {
        // Detaching the previous listener first leaves only this call's listener registered on the
        // shared context.
        UnregisterListeners();
        loginListener = new LoginListener(Callback);
        if (requestContext == null)
            requestContext = RequestContext.create(UnityPlayer.currentActivity);
        requestContext.registerListener(loginListener);
        AuthorizeRequest authRequest = new AuthorizeRequest.Builder(requestContext)
                .addScopes(
                        ProfileScope.userId(),
                        ScopeFactory.scopeNamed("prime:benefit_status") // Prime benefits
                )
                .build();
        AuthorizationManager.authorize(authRequest);
    }

    public static void Logout(CallbackJsonHandler Callback) {
        AuthorizationManager.signOut(UnityPlayer.currentActivity, new LogoutListener(Callback));
    }

    public static void FetchUserProfile(CallbackJsonHandler Callback) {
        User.fetch(UnityPlayer.currentActivity, new FetchUserProfileListener(Callback));
    }

    public static void FetchToken(CallbackJsonHandler Callback) {
        // Requests the same two scopes as Login.
        Scope[] requestedScopes = new Scope[] {
                ProfileScope.userId(),
                ScopeFactory.scopeNamed("prime:benefit_status") // Prime benefits
        };
        AuthorizationManager.getToken(
                UnityPlayer.currentActivity,
                requestedScopes,
                new GetTokenListener(Callback)
        );
    }

    /**
     * Does nothing until Login has created the request context, so no cancel timer runs before the
     * first login.
     */
    public static void onResume() {
        if (requestContext != null) {
            requestContext.onResume();
            TryCancelLoginManually();
        }
    }

    private static void TryCancelLoginManually() {
        // The no-argument Handler binds to the calling thread's Looper. After
        // ManualLoginCancelDelay milliseconds, i.e. 10 seconds, the runnable reports a
        // FAILED_AUTHENTICATION cancellation unless the listener says login finished.
        Handler handler = new Handler();
        Runnable runnable = () -> {
            if (loginListener.isLoginFinished())
                return;
            loginListener.onCancel(
                    new AuthCancellation(
                            AuthCancellation.Cause.FAILED_AUTHENTICATION,
                            "Login canceled manually"
                    )
            );
        };
        handler.postDelayed(runnable, ManualLoginCancelDelay);
    }

    private static void UnregisterListeners() {
        if (requestContext == null)
            return;
        if (loginListener == null)
            return;

        requestContext.unregisterListener(loginListener);
    }
}
