// Part of the stand-in for the Play Billing library (see PlayStore.java).
package com.android.billingclient.api;

/** The store never leaves a purchase pending, so these params change nothing. */
public final class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
