package com.android.billingclient.api;

/**
 * Test-only control of the Play Store stand-in: a test may let the user pay, or make the store's
 * service drop its connections. Nothing outside the tests calls this.
 */
public final class PlayStoreControl {
    public static void reset() {
        PlayStore.paid = false;
        PlayStore.owned.clear();
        PlayStore.connected.clear();
    }

    public static void pay() {
        PlayStore.paid = true;
    }

    public static void dropConnection() {
        PlayStore.dropConnections();
    }

    public static int owned(String productType) {
        return PlayStore.purchases(productType).size();
    }

    public static String ownedProduct(String productType) {
        return PlayStore.purchases(productType).get(0).getProducts().get(0);
    }
}
