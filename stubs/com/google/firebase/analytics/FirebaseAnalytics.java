// Stand-in for Firebase Analytics, a Google service that is not here: it keeps the default event
// parameters that every event would carry, and logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Bundle defaultEventParameters = new Bundle();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters.putAll(parameters);
        Log.i("FirebaseAnalytics", "Default event parameters: " + defaultEventParameters);
    }
}
