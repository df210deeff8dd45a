/*
 * Tags later Firebase Analytics events with an IsTest default parameter when asked, then logs that
 * setup finished.
 */
package com.cymeza.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";

    public static void setIsTest(Activity activity, boolean isTest) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);

        // When false, nothing is set, so any earlier default parameters stay unchanged.
        if (isTest) {
            Bundle bundle = new Bundle();
            bundle.putString("IsTest","true");
            analytics.setDefaultEventParameters(bundle);
        }

        Log.i(TAG, "Firebase success inited");
    }
}
