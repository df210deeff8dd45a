/*
 * Billing settings parsed from JSON whose keys must match the field names exactly; the two boolean
 * flags are read through BooleanTypeAdapter instead of Gson's default boolean handling.
 */
package com.cymeza.billing.configs;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.cymeza.billing.BooleanTypeAdapter;

public class PaymentConfig {
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean AutoServiceReconnectionEnabled;
    public int MaxReconnectDelayInMin;
    public int ReconnectDelayInMs;
    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean NativeDebugLogEnabled;
    public int BillingFlow;

    public static PaymentConfig FromJson(String json) {
        try {
            return new Gson().fromJson(json, PaymentConfig.class);
        } catch (JsonParseException ex) {
            Log.w(PaymentConfig.class.getName(), "Failed parse config");
        }

        // Reached only after a parse failure, so callers get false flags and zero numbers instead
        // of an exception.
        return new PaymentConfig();
    }
}
