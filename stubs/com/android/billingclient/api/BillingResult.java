// Part of the stand-in for the Play Billing library (see PlayStore.java).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    /** The store reports no sub-response codes. */
    public int getOnPurchasesUpdatedSubResponseCode() {
        return 0;
    }
}
