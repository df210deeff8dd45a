/*
 * Builds the JSON success payload for an age check: typed fields go into a private instance that
 * Gson serializes. The string-based variant first converts raw age bounds and a status name into
 * integers.
 */
package com.cymeza.ageservicedata;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class AgeResponse {

    @SerializedName("ageLower") private Integer AgeLower;
    @SerializedName("ageUpper") private Integer AgeUpper;
    @SerializedName("approvalDate") private String ApprovalDate;
    @SerializedName("confirmationStatus") private Integer ConfirmationStatus;
    @SerializedName("installId") private String InstallId;

    private AgeResponse(Integer ageLower, Integer ageUpper, Integer confirmationStatus, String installId, String approvalDate) {
        this.AgeUpper = ageUpper;
        this.AgeLower = ageLower;
        this.ConfirmationStatus = confirmationStatus;
        this.InstallId = installId;
        this.ApprovalDate = approvalDate;
    }

    public static String fromResult(Integer ageLower, Integer ageUpper, Integer confirmationStatus, String installId, String approvalDate) {
        return new Gson().toJson(new AgeResponse(ageLower, ageUpper, confirmationStatus, installId, approvalDate));
    }

    /**
     * Both age strings must be non-null. An empty one becomes a null field, which Gson omits by
     * default, so "13" and "" yield an ageLower of 13 and no ageUpper key. A non-numeric value
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static String fromSamsungResult(String ageLower, String ageUpper, String userStatus, String installId, String approvalDate) {
        return fromResult(
                ageLower.isEmpty() ? null : Integer.parseInt(ageLower),
                ageUpper.isEmpty() ? null : Integer.parseInt(ageUpper),
                ConfirmationStatusUtils.ToStatusCode(userStatus),
                installId, approvalDate
        );
    }
}
