/*
 * Test values parsed from JSON by camel-case keys. Each field is nullable, and a null selects a
 * default or a fallback path.
 */
package com.cymeza.ageservice;

import com.google.gson.annotations.SerializedName;

public class FakeRequest {
    @SerializedName("ageLower")
    public Integer AgeLower;
    @SerializedName("ageUpper")
    public Integer AgeUpper;
    @SerializedName("confirmationStatus")
    public Integer ConfirmationStatus;
    @SerializedName("errorCode")
    public Integer ErrorCode;
    @SerializedName("shareStatus")
    public Integer ShareStatus;
}
