/*
 * Bridges Unity calls to the Play age signals API and always answers by posting a string to a
 * callback on the Unity thread through UnityBridge. Two static fields carry state between calls:
 * shareStatus, recorded by access requests, and fakeRequest, set by setFakeResult. Run
 * getAgeSignalsAccessStatus before requestAgeSignals, since only a recorded status of 3 makes the
 * latter fail early. While fakeRequest is set, both entry points use FakeAgeSignalsManager instead
 * of the real manager.
 */
package com.cymeza.ageservice;

import android.util.Log;

import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.google.gson.Gson;
import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.cymeza.JavaHandler.UnityBridge;
import com.cymeza.ageservicedata.AgeResponse;
import com.cymeza.ageservicedata.ConfirmationStatusUtils;
import com.cymeza.ageservicedata.ErrorResponse;
import com.unity3d.player.UnityPlayer;

public final class AgeService {
    private static final String TAG = "AgeServicePlayStore";
    /**
     * Sent to onError, along with the fixed message below, when the recorded share status is 3.
     */
    private static final int VerificationRequiredErrorCode = -101;

    /**
     * Holds the last status from a successful access request, real or fake. It is null until one
     * succeeds and stays set across calls until the next success overwrites it.
     */
    private static Integer shareStatus;
    /**
     * When non-null, both entry points use the fake manager. Only requestFakeAgeSignals clears it.
     */
    private static FakeRequest fakeRequest;

    /**
     * An empty string returns at once, and a parse failure is only logged. Both keep any earlier
     * fake, so bad JSON never clears one.
     */
    public static void setFakeResult(String jsonFakeRequest) {
        if (jsonFakeRequest.isEmpty())
            return;

        try {
            Gson gson = new Gson();
            fakeRequest = gson.fromJson(jsonFakeRequest, FakeRequest.class);
        }
        catch (Exception e) {
            Log.e(TAG, "Request deserialization failed. Info : " + e.getLocalizedMessage());
        }
    }

    /**
     * On success, the status is stored before it is posted, so a later requestAgeSignals sees it.
     * For example, status 2 is sent as {"status":2}.
     */
    public static void getAgeSignalsAccessStatus(CallbackJsonHandler onSuccess, CallbackJsonHandler onError) {
        if (fakeRequest != null) {
            requestFakeAgeAccess(onSuccess, onError);
            return;
        }

        AgeSignalsManager manager = AgeSignalsManagerFactory.create(UnityPlayer.currentContext);
        AgeSignalsAccessRequest request = AgeSignalsAccessRequest.builder()
                .setActivity(UnityPlayer.currentActivity).build();

        // Any failure here gets UnexpectedErrorCode. requestAgeSignals instead forwards an
        // AgeSignalsException's own code.
        manager.requestAgeSignalsAccess(request)
                .addOnSuccessListener(
                        result -> {
                            // The posted lambda reads the static field when it runs, not a value
                            // captured at this point.
                            shareStatus = result.ageSignalsStatus();
                            UnityBridge.runOnUnityThread(() -> onSuccess.onHandleResult(AgeSignalsStatusResponse.toJson(shareStatus)));
                        })
                .addOnFailureListener(
                        e -> UnityBridge.runOnUnityThread(
                                () -> onError.onHandleResult(ErrorResponse.fromError(ErrorResponse.UnexpectedErrorCode, e.getLocalizedMessage()))));
    }

    public static void requestAgeSignals(CallbackJsonHandler onSuccess, CallbackJsonHandler onError) {
        // Status 3: age verification and signals sharing are mandatory for this user
        if (shareStatus != null && shareStatus == 3) {
            // The API is not contacted here. The status persists until another access request
            // succeeds, so later calls fail the same way.
            UnityBridge.runOnUnityThread(() ->
                    onError.onHandleResult(
                            ErrorResponse.fromError(VerificationRequiredErrorCode,
                                    "The user's age is unknown and the user is in an applicable jurisdiction or region where age verification and age signals sharing is mandatory.")));
            return;
        }

        // This runs after the status-3 gate, so a fake ShareStatus of 3 from an earlier fake
        // access request also blocks this path.
        if (fakeRequest != null) {
            requestFakeAgeSignals(onSuccess, onError);
            return;
        }

        Log.i(TAG, "Start age request");
        AgeSignalsManager manager = AgeSignalsManagerFactory.create(UnityPlayer.currentContext);
        // Success and failure go through HandleResult and HandleError, which the fake path shares.
        manager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(result -> HandleResult(result, onSuccess, onError))
                .addOnFailureListener(e -> HandleError(e, onError));
    }

    /**
     * A missing ShareStatus defaults to 1. For example, {"shareStatus":3} makes the next
     * requestAgeSignals fail with code -101. fakeRequest stays set, so a following signals request
     * still uses the fake.
     */
    private static void requestFakeAgeAccess(CallbackJsonHandler onSuccess, CallbackJsonHandler onError) {
        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        Integer fakeStatus = fakeRequest.ShareStatus == null ?
                1 :
                fakeRequest.ShareStatus;

        AgeSignalsAccessResult.Builder fakeResultBuilder = AgeSignalsAccessResult.builder();
        fakeResultBuilder.setAgeSignalsStatus(fakeStatus);
        fakeManager.setNextAgeSignalsAccessResult(fakeResultBuilder.build());

        AgeSignalsAccessRequest request = AgeSignalsAccessRequest.builder()
                .setActivity(UnityPlayer.currentActivity).build();

        fakeManager.requestAgeSignalsAccess(request)
                .addOnSuccessListener(
                        result -> {
                            shareStatus = result.ageSignalsStatus();
                            UnityBridge.runOnUnityThread(() -> onSuccess.onHandleResult(AgeSignalsStatusResponse.toJson(shareStatus)));
                        })
                .addOnFailureListener(
                        e -> UnityBridge.runOnUnityThread(
                                () -> onError.onHandleResult(ErrorResponse.fromError(ErrorResponse.UnexpectedErrorCode, e.getLocalizedMessage()))));
    }

    /**
     * An ErrorCode outranks every other field and reaches HandleError with that code. Otherwise, a
     * missing ConfirmationStatus yields a result with no source, and a present one becomes the
     * source together with the age bounds.
     */
    private static void requestFakeAgeSignals(CallbackJsonHandler onSuccess, CallbackJsonHandler onError) {
        FakeAgeSignalsManager fakeManager = new FakeAgeSignalsManager();
        AgeSignalsResult.Builder fakeResultBuilder = AgeSignalsResult.builder();

        Log.i(TAG, "Set fake request with data: " +
                "age upper " + fakeRequest.AgeUpper +
                " age lower " + fakeRequest.AgeLower +
                " status " + fakeRequest.ConfirmationStatus +
                " error code " + fakeRequest.ErrorCode);
        if (fakeRequest.ErrorCode != null) {
            fakeManager.setNextAgeSignalsException(new AgeSignalsException(fakeRequest.ErrorCode));
        }
        else {
            if (fakeRequest.ConfirmationStatus == null) {
                fakeResultBuilder.setAgeRangeSource(null);
                fakeManager.setNextAgeSignalsResult(fakeResultBuilder.build());
            }
            else {
                // ConfirmationStatus is stored as the range source, so toConfirmStatus maps it
                // back: 4 reports VERIFIED and 2 reports SUPERVISED.
                fakeResultBuilder
                        .setAgeRangeSource(fakeRequest.ConfirmationStatus)
                        .setAgeLower(fakeRequest.AgeLower)
                        .setAgeUpper(fakeRequest.AgeUpper)
                        .setInstallId("fake_install_id");

                fakeManager.setNextAgeSignalsResult(fakeResultBuilder.build());
            }
        }

        // The fake is cleared before the query, so it answers only once. The next call goes to the
        // real API unless setFakeResult runs again.
        fakeRequest = null;

        fakeManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener(result -> HandleResult(result, onSuccess, onError))
                .addOnFailureListener(e -> HandleError(e, onError));
    }

    /**
     * A null result is reported as an unexpected error. Otherwise the bounds, mapped source,
     * install id and date are packed into one AgeResponse string.
     */
    private static void HandleResult(AgeSignalsResult result, CallbackJsonHandler onSuccess, CallbackJsonHandler onError) {
        if (result == null) {
            notifyError(onError, ErrorResponse.UnexpectedErrorCode, "Null response for age validation received");
            return;
        }

        String approveDate;
        // A missing approval date becomes an empty string rather than null.
        if (result.significantChangeApprovalDate() != null)
            approveDate = result.significantChangeApprovalDate().toString();
        else
            approveDate = "";

        String response = AgeResponse.fromResult(result.ageLower(), result.ageUpper(),
                toConfirmStatus(result.ageRangeSource()), result.installId(), approveDate);

        UnityBridge.runOnUnityThread(() -> onSuccess.onHandleResult(response));
    }

    private static void HandleError(Exception e, CallbackJsonHandler onError) {
        if (e instanceof AgeSignalsException) {
            notifyError(onError, ((AgeSignalsException) e).getErrorCode(), e.getLocalizedMessage());
        }
        else {
            notifyError(onError, ErrorResponse.UnexpectedErrorCode, e.getLocalizedMessage());
        }
    }

    /**
     * The payload is built on the calling thread, and only the finished string is posted.
     */
    private static void notifyError(CallbackJsonHandler onError, int code, String message) {
        Log.e(TAG, "Error handled. Code " + code + " message " + message);
        final String response = ErrorResponse.fromError(code, message);
        UnityBridge.runOnUnityThread(() -> onError.onHandleResult(response));
    }

    // Maps the age range source code to the confirmation status; 3 and 4 both count as verified
    private static Integer toConfirmStatus(Integer ageRangeSource) {
        if (ageRangeSource == null)
            return null;

        if (ageRangeSource == 1)
            return ConfirmationStatusUtils.DECLARED;

        if (ageRangeSource == 2)
            return ConfirmationStatusUtils.SUPERVISED;

        if (ageRangeSource == 3 || ageRangeSource == 4)
            return ConfirmationStatusUtils.VERIFIED;

        // Any other code, such as 5, is treated like a missing source.
        return null;
    }
}
