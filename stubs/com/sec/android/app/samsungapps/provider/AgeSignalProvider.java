// Stand-in for the Galaxy Store's age signal provider (authority
// com.sec.android.app.samsungapps.provider.ASAA), which only Samsung devices have: it answers
// getAgeSignalResult with the age record of the device's Samsung account. The example and the
// tests install it on the Robolectric device with the store's package and metadata version.
package com.sec.android.app.samsungapps.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

public class AgeSignalProvider extends ContentProvider {
    /** The account's record: a verified adult, unless set otherwise. */
    static int resultCode = 0;
    static String resultMessage;
    static String userStatus = "VERIFIED";
    static String ageLower = "18";
    static String ageUpper = "";
    static String approvalDate = "";
    private static final String installId = UUID.randomUUID().toString();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getAgeSignalResult".equals(method)) {
            throw new UnsupportedOperationException("Unknown method " + method);
        }
        Bundle result = new Bundle();
        result.putInt("result_code", resultCode);
        if (resultCode != 0) {
            result.putString("result_message", resultMessage);
            return result;
        }
        result.putString("userStatus", userStatus);
        result.putString("ageLower", ageLower);
        result.putString("ageUpper", ageUpper);
        result.putString("installID", installId);
        result.putString("mostRecentApprovalDate", approvalDate);
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
