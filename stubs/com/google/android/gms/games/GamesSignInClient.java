// Part of the Play Games stand-in (see PlayGames.java): the device's player is signed in once the
// SDK is initialized.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.initialized));
    }
}
