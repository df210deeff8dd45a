/*
 * Guesses whether the device is an emulator from battery readings. check() reads six
 * BatteryManager properties and treats any reading of exactly zero as a sign of an emulator.
 * description() returns the same readings as text for diagnostics. Both fetch the battery service
 * from the stored context on each call, so nothing is cached between calls.
 */
package com.cymeza.emulatordetector;

import android.content.Context;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryChecker {
    private static final String TAG = BatteryChecker.class.getSimpleName();

    /**
     * The three results of check(): 0 means no verdict (missing context or service, or an
     * exception), 1 means emulator and -1 means not an emulator. checkProperty() also compares
     * readings against this same 0.
     */
    private static final int defaultValue = 0;
    private static final int emulator = 1;
    private static final int notEmulator = -1;

    private final Context mContext;

    /**
     * check() only counts matches, so the order here does not matter, but the array length sets
     * the vote threshold.
     */
    private final int[] properties = new int[]{
            BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER,
            BatteryManager.BATTERY_PROPERTY_CURRENT_NOW,
            BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE,
            BatteryManager.BATTERY_PROPERTY_CAPACITY,
            BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER,
            BatteryManager.BATTERY_PROPERTY_STATUS
    };

    public BatteryChecker(Context context) {
        mContext = context;
    }

    public int check() {
        if (mContext == null) {
            Log.e(TAG, "Check. Context should be not null");
            return defaultValue;
        }

        BatteryManager batteryManager = (BatteryManager)mContext.getSystemService(Context.BATTERY_SERVICE);

        if (batteryManager == null) {
            Log.e(TAG, "Check. Battery Manager should be not null");
            return defaultValue;
        }

        try {
            int probablyEmulatorCount = 0;
            for (int i = 0; i < properties.length; i++) {
                if (checkProperty(batteryManager, properties[i])) {
                    probablyEmulatorCount++;
                }
            }

            // Majority vote with integer halving. With six properties the threshold is 6 / 2 = 3,
            // so three zero readings give 1 and two give -1. A seventh property would leave the
            // threshold at 3.
            return (probablyEmulatorCount >= (properties.length / 2)) ? emulator : notEmulator;
        } catch (Exception e) {
            // A single property read that throws discards the whole vote and yields 0.
            Log.e(TAG, "Check. Exception on property check. " + e.getMessage());

            return defaultValue;
        }
    }

    /**
     * Diagnostic text only. It reads the same properties one by one and does not affect check().
     */
    public String description() {
        // Runs the same guards as check() but returns their messages as text instead of logging
        // them.
        if (mContext == null) {
            return TAG + " Check. Context should be not null";
        }

        BatteryManager batteryManager = (BatteryManager)mContext.getSystemService(Context.BATTERY_SERVICE);

        if (batteryManager == null) {
            return TAG + " Check. Battery Manager should be not null";
        }

        try {
            String result = "\nBATTERY_PROPERTY_CHARGE_COUNTER: " + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            result += "\nBATTERY_PROPERTY_CURRENT_NOW: " + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            result += "\nBATTERY_PROPERTY_CURRENT_AVERAGE: " + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            result += "\nBATTERY_PROPERTY_CAPACITY: " + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            result += "\nBATTERY_PROPERTY_ENERGY_COUNTER: " + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
            result += "\nBATTERY_PROPERTY_STATUS: " + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);

            return result;
        } catch (Exception e) {
            return TAG + " Check. Exception on property check. " + e.getMessage();
        }
    }

    /**
     * A property counts toward the emulator vote only when getIntProperty returns exactly 0. Any
     * other value, including a negative one, does not count.
     */
    private boolean checkProperty(final BatteryManager batteryManager, final int property) {
        return batteryManager.getIntProperty(property) == defaultValue;
    }
}
