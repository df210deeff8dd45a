/*
 * Reports whether an external content link is available, as JSON sent through the base deliver;
 * onSuccess carries the availability flag and onError carries a message enriched with Play
 * services details.
 */
package com.cymeza.billing.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cymeza.JavaHandler.CallbackJsonHandler;

public class ExternalContentLinkAvailabilityCallback extends BaseJsonResultCallback {

    public ExternalContentLinkAvailabilityCallback(CallbackJsonHandler callbackHandler) {
        super(callbackHandler);
    }

    public void onSuccess(boolean isAvailable) {
        deliver(Result.Success(isAvailable));
    }

    public void onError(String msg) {
        deliver(Result.Error(enrichErrorMessage(msg)));
    }

    /**
     * Keys r, e and a; a is a primitive and is always written, so an error result also reads a as
     * false and callers must check r first.
     */
    private static class Result {
        @SerializedName("r")
        public boolean IsSuccess;

        @SerializedName("e")
        public String ErrorMessage;

        @SerializedName("a")
        public boolean IsAvailable;

        public static String Success(boolean isAvailable) {
            Result result = new Result();
            result.IsSuccess = true;
            result.IsAvailable = isAvailable;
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
