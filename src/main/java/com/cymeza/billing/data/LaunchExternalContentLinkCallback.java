/*
 * Reports how launching an external content link ended as one of three JSON results sent through
 * the base deliver: success, user cancellation, or an error with an enriched message.
 */
package com.cymeza.billing.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cymeza.JavaHandler.CallbackJsonHandler;

public class LaunchExternalContentLinkCallback extends BaseJsonResultCallback {

    public LaunchExternalContentLinkCallback(CallbackJsonHandler callbackHandler) {
        super(callbackHandler);
    }

    public void onSuccess() {
        deliver(Result.Success());
    }

    public void onCancelledByUser() {
        deliver(Result.CancelledByUser());
    }

    public void onError(String msg) {
        deliver(Result.Error(enrichErrorMessage(msg)));
    }

    /**
     * Both flags default to false, so the three outcomes read as r true, c true, or both false
     * with e set; a receiver can tell an error apart only by neither flag being set.
     */
    private static class Result {
        @SerializedName("r")
        public boolean IsSuccess = false;

        @SerializedName("e")
        public String ErrorMessage;

        @SerializedName("c")
        public boolean IsCancelledByUser = false;

        public static String Success() {
            Result result = new Result();
            result.IsSuccess = true;
            return new Gson().toJson(result);
        }

        /**
         * Cancellation does not count as success: r stays false.
         */
        public static String CancelledByUser() {
            Result result = new Result();
            result.IsCancelledByUser = true;
            return new Gson().toJson(result);
        }

        public static String Error(String errorMessage) {
            Result result = new Result();
            result.ErrorMessage = errorMessage;
            return new Gson().toJson(result);
        }
    }
}
