/*
 * Guesses whether the device is an emulator from its telephony setup. check() gives 1 when the
 * device reports a phone radio but Build reports no radio version. It gives -1 when a radio
 * version is present, and 0 when it cannot decide. description() runs the same guards and returns
 * the raw radio-version facts as text instead of a verdict.
 */
package com.cymeza.emulatordetector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyChecker {
    private static final String TAG = TelephonyChecker.class.getSimpleName();

    private static final int defaultValue = 0;
    private static final int emulator = 1;
    private static final int notEmulator = -1;

    private final Context mContext;

    public TelephonyChecker(Context context) {
        mContext = context;
    }

    public int check() {
        if (mContext == null) {
            Log.e(TAG, "Check. Context should be not null");

            return defaultValue;
        }
        PackageManager packageManager = mContext.getPackageManager();

        // A device without the telephony feature gets 0 rather than a verdict.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            Log.e(TAG, "Check. Feature is unavailable");

            return defaultValue;
        }

        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            Log.e(TAG, "Check. Telephony Manager should be not null");

            return defaultValue;
        }

        try {
            // A phone type of NONE also yields 0. Only a device that reports some radio type goes
            // on to the radio-version test.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return defaultValue;
            }

            String radioVersion = Build.getRadioVersion();

            // Null and empty radio versions are treated alike: either one yields emulator (1).
            if (radioVersion == null || radioVersion.isEmpty()) {
                return emulator;
            } else {
                return notEmulator;
            }
        } catch (Exception e) {
            Log.e(TAG, "Check. Exception on property check. " + e.getMessage());

            return defaultValue;
        }
    }

    public String description() {
        if (mContext == null) {
            return TAG + " Check. Context should be not null";
        }
        PackageManager packageManager = mContext.getPackageManager();

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            return TAG + " Check. Feature is unavailable";
        }

        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return TAG + " Check. Telephony Manager should be not null";
        }

        try {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return TAG + " Unknown. PhoneType is " + telephonyManager.getPhoneType();
            } else {
                String result = " Is radio version null: " + (Build.getRadioVersion() == null);
                result += "\nRadioVersion: " + Build.getRadioVersion();
                // Prints false when the version is null, because the first line already reports
                // the null case.
                result += "\nRadioVersion is empty: " + (Build.getRadioVersion() != null && Build.getRadioVersion().isEmpty());

                return TAG + result;
            }
        } catch (Exception e) {
            return TAG + " Check. Exception on property check. " + e.getMessage();
        }
    }

}
