/*
 * Queries a device content provider for an age signal and hands the outcome to Unity callbacks as
 * JSON. needToCheckAge decides whether a check applies by testing, in order, the Unity context, a
 * configured target-state list against a secure setting, and an enable flag. requestAgeSignals
 * separately verifies that the GALAXYSTORE package declares a provider version of at least 1.0. It
 * then calls the provider's getAgeSignalResult method and turns the returned Bundle into an
 * AgeResponse or ErrorResponse string. Results are posted through UnityBridge.runOnUnityThread,
 * and the class keeps no state of its own.
 */
package com.cymeza.ageservicesamsung;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.cymeza.JavaHandler.UnityBridge;
import com.cymeza.ageservicedata.AgeResponse;
import com.cymeza.ageservicedata.ErrorResponse;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AgeServiceSamsung {

    private static final String TAG = "AgeServiceSamsung";

    private static final String GALAXYSTORE = "com.sec.android.app.samsungapps";
    private static final String ASAA_AUTHORITY = "com.sec.android.app.samsungapps.provider.ASAA";
    private static final String URI_ASAA_SETTINGS = "content://" + ASAA_AUTHORITY + "/settings";
    private static final String QUERY_SETTINGS = "settings";
    private static final String METHOD_GET_AGE_SIGNAL_RESULT = "getAgeSignalResult";
    private static final String KEY_RESULT_USER_STATUS = "userStatus";
    private static final String KEY_RESULT_AGE_LOWER = "ageLower";
    private static final String KEY_RESULT_AGE_UPPER = "ageUpper";
    private static final String KEY_RESULT_INSTALLID = "installID";
    private static final String KEY_RESULT_APPROVAL_DATE = "mostRecentApprovalDate";
    /**
     * Metadata key read from the GALAXYSTORE application info; its float value is the provider
     * version compared against 1.0.
     */
    private static final String ASAA_META = "com.sec.android.app.samsungapps.AccountabilityActProvider.version";


    /**
     * Returns true only when a Unity context exists, the device state matches the target list (or
     * no list applies), and the enable setting is "1". The enable check is skipped once the
     * location check fails.
     */
    public static boolean needToCheckAge(final String targetStates) {
        Log.i(TAG, "Check plugin check age availability");

        final Context context = UnityPlayer.currentContext;
        if (context == null) {
            Log.i(TAG, "Cannot get unity context");
            return false;
        }

        if (!checkLocation(context, targetStates))
            return false;

        if (!checkAsaaEnable(context))
            return false;

        return true;
    }

    /**
     * Each branch below ends by scheduling one of the two callbacks. onFail gets
     * UnexpectedErrorCode for a missing context or a thrown exception, and a provider-specific
     * code otherwise.
     */
    public static void requestAgeSignals(
            final CallbackJsonHandler onSuccess, final CallbackJsonHandler onFail
    ) {
        Log.i(TAG, "Start age request");

        final Context context = UnityPlayer.currentContext;
        if (context == null) {
            notifyError(onFail, ErrorResponse.UnexpectedErrorCode, "Context is null");
            return;
        }

        if (!checkProviderAvailable(context)) {
            Log.w(TAG, "checkProviderAvailable: FALSE");
            notifyError(onFail, ErrorResponse.SamsungUnsupportedVersionErrorCode, "Provider not available");
            return;
        }

        try {
            final Bundle bundle = context.getContentResolver().call(
                    Uri.parse(URI_ASAA_SETTINGS),
                    METHOD_GET_AGE_SIGNAL_RESULT,
                    null, null
            );

            if (bundle == null) {
                notifyError(onFail, ErrorResponse.SamsungUnsupportedResultErrorCode, "Result bundle is null");
                return;
            }

            // A bundle without result_code defaults to 1, so it is treated as a failure rather
            // than a success.
            final int resultCode = bundle.getInt("result_code", 1);
            final int successResultCode = 0;

            if (resultCode == successResultCode) {
                // getString with a default does not return null here. fromSamsungResult relies on
                // this because it calls isEmpty on both age strings.
                final String userStatus = bundle.getString(KEY_RESULT_USER_STATUS, "");
                final String ageLower = bundle.getString(KEY_RESULT_AGE_LOWER, "");
                final String ageUpper = bundle.getString(KEY_RESULT_AGE_UPPER, "");
                final String approvalDate = bundle.getString(KEY_RESULT_APPROVAL_DATE, "");
                final String installID = bundle.getString(KEY_RESULT_INSTALLID, "");

                // A non-numeric age string throws here and lands in the catch block, which reports
                // UnexpectedErrorCode instead of a result.
                final String ageResult = AgeResponse.fromSamsungResult(ageLower, ageUpper, userStatus, installID, approvalDate);
                UnityBridge.runOnUnityThread(() -> onSuccess.onHandleResult(ageResult));
            } else {
                final String msg = bundle.getString("result_message", "Unknown Samsung error");
                Log.w(TAG, "Age check failed: " + msg);
                notifyError(onFail, ErrorResponse.SamsungUnsupportedResultErrorCode, msg);
            }

        } catch (final Exception e) {
            Log.e(TAG, "Exception during requestAgeSignals: " + e.getLocalizedMessage());
            notifyError(onFail, ErrorResponse.UnexpectedErrorCode, e.getLocalizedMessage());
        }
    }

    /**
     * The JSON is built on the calling thread; only the callback invocation is posted to the Unity
     * thread.
     */
    private static void notifyError(CallbackJsonHandler handler, int errorCode, String msg){
        final String errorResult = ErrorResponse.fromError(errorCode, msg);
        UnityBridge.runOnUnityThread(() -> handler.onHandleResult(errorResult));
    }

    private static boolean checkProviderAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo asaaAppInfo;
        try {
            // Retrieve application info of GALAXYSTORE
            asaaAppInfo = packageManager.getApplicationInfo(GALAXYSTORE, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            // GALAXYSTORE is not installed
            Log.i(TAG, "GalaxyStore not found on device. Skip validation");
            return false;
        }

        // The version stays 0.0 when the app has no metadata or lacks the key, so such installs
        // fail; e.g. 0.9 fails and 1.0 passes.
        float version = 0.0f;

        if (asaaAppInfo.metaData != null) {
            // Retrieve metadata from ASAA and check version
            version = asaaAppInfo.metaData.getFloat(ASAA_META, 0.0f);
        }

        Log.i(TAG, "Provider version " + version);

        // Check version
        return version >= 1.0f;
    }

    /**
     * A null, empty or unparsable target list means no restriction and returns true. Otherwise
     * gs_location_state must equal a listed string: with ["A","B"], setting "B" passes, while "C",
     * an absent setting or a read error fails.
     */
    private static boolean checkLocation(Context context, String targetStatesStr) {
        if (targetStatesStr == null) {
            Log.i(TAG, "Target states from configs is null");
            return true;
        }

        List<String> targetStates = arrayFromString(targetStatesStr);
        if (targetStates.isEmpty()) {
            Log.i(TAG, "Target states from configs is empty");
            return true;
        }

        ContentResolver contentResolver = context.getContentResolver();

        try {
            final String settingsKeyStr = "gs_location_state";
            String gs_state = Settings.Secure.getString(contentResolver, settingsKeyStr);
            if (targetStates.contains(gs_state)) {
                Log.i(TAG, " Received from native supported state: " + gs_state);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception caught. Info: " + e.getLocalizedMessage());
        }
        return false;
    }


    /**
     * Only the exact string "1" counts as enabled. An absent setting, any other value, or a read
     * exception leaves the result false.
     */
    private static boolean checkAsaaEnable(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        boolean isAsaaEnabled = false;
        try {
            final String settingsKeyStr = "gs_asaa_enable";
            String gs_asaa_enable = Settings.Secure.getString(contentResolver, settingsKeyStr);
            isAsaaEnabled = "1".equals(gs_asaa_enable);

        } catch (Exception e) {
            Log.e(TAG, "Exception caught. Info: " + e.getLocalizedMessage());
        }

        Log.i(TAG, "Received asaa enabled " + isAsaaEnabled);
        return isAsaaEnabled;
    }

    /**
     * Expects a JSON array of strings. Input that Gson parses to null, such as "null" or "", gives
     * an empty list, and malformed input is logged and also gives an empty list.
     */
    private static List<String> arrayFromString(String dataSpecStr) {
        ArrayList<String> res = new ArrayList<>();

        try {
            final String[] jsonParsed = new Gson().fromJson(dataSpecStr, String[].class);
            if (jsonParsed != null)
                Collections.addAll(res, jsonParsed);
        } catch (Exception e) {
            Log.e(TAG, "Error while parsing list from string " + dataSpecStr);
        }

        return res;
    }

}
