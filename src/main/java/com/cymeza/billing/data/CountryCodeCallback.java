/*
 * Reports the outcome of a country-code lookup as compact JSON: onSuccess and onError each build a
 * Result and hand its Gson serialization to the base deliver, and error text is first enriched
 * with Play services status.
 */
package com.cymeza.billing.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cymeza.JavaHandler.CallbackJsonHandler;

public class CountryCodeCallback extends BaseJsonResultCallback {

    public CountryCodeCallback(CallbackJsonHandler callbackHandler) {
        super(callbackHandler);
    }

    public void onSuccess(String countryCode) {
        deliver(Result.Success(countryCode));
    }

    public void onError(String msg) {
        deliver(Result.Error(enrichErrorMessage(msg)));
    }

    /**
     * Short serialized keys: r flags success, e carries the error text and c the country code;
     * Gson skips null fields by default, so a success has no e and an error has no c.
     */
    private static class Result {
        @SerializedName("r")
        public boolean IsSuccess;

        @SerializedName("e")
        public String ErrorMessage;

        @SerializedName("c")
        public String CountryCode;

        public static String Success(String countryCode) {
            Result result = new Result();
            result.IsSuccess = true;
            result.CountryCode = countryCode;
            return new Gson().toJson(result);
        }
        public static String Error(String errorMessage) {
            Result result = new Result();
            result.IsSuccess = false;
            result.ErrorMessage = errorMessage;
            return new Gson().toJson(result);
        }
    }
}
