// Part of the stand-in for the Play Billing library (see PlayStore.java).
package com.android.billingclient.api;

public final class BillingProgramAvailabilityDetails {
}
