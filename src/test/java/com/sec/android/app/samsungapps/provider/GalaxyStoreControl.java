/*
 * Test helper that makes the Galaxy Store look installed on the Robolectric device and scripts the
 * answer of its age provider. install() registers the store package, with the given provider
 * version as a float in its application metadata, and attaches an AgeSignalProvider under the
 * store's authority. record() and fail() then set the static fields that provider answers from.
 */
package com.sec.android.app.samsungapps.provider;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Puts the Galaxy Store and its age provider on the Robolectric device, and sets its record. */
public final class GalaxyStoreControl {
    public static final String PACKAGE = "com.sec.android.app.samsungapps";
    public static final String AUTHORITY = "com.sec.android.app.samsungapps.provider.ASAA";

    public static void install(float providerVersion) {
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE;
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = PACKAGE;
        store.applicationInfo.metaData = new Bundle();
        store.applicationInfo.metaData.putFloat("com.sec.android.app.samsungapps.AccountabilityActProvider.version", providerVersion);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        // Creating the provider with this ProviderInfo registers it under AUTHORITY, so content
        // resolver calls to that authority reach AgeSignalProvider.
        Robolectric.buildContentProvider(AgeSignalProvider.class).create(provider);
    }

    public static void record(String userStatus, String ageLower, String ageUpper) {
        // A result code of 0 marks success; setting it here undoes an earlier fail().
        AgeSignalProvider.resultCode = 0;
        AgeSignalProvider.userStatus = userStatus;
        AgeSignalProvider.ageLower = ageLower;
        AgeSignalProvider.ageUpper = ageUpper;
    }

    public static void fail(int resultCode, String message) {
        // Only the code and message change; the user status and ages from an earlier record() stay
        // in place.
        AgeSignalProvider.resultCode = resultCode;
        AgeSignalProvider.resultMessage = message;
    }
}
