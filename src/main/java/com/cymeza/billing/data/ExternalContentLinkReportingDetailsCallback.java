/*
 * Delivers the result of fetching external content link reporting details as JSON: a success
 * carries the external transaction token under t, and a failure carries the enriched message under
 * e.
 */
package com.cymeza.billing.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cymeza.JavaHandler.CallbackJsonHandler;

public class ExternalContentLinkReportingDetailsCallback extends BaseJsonResultCallback {

    public ExternalContentLinkReportingDetailsCallback(CallbackJsonHandler callbackHandler) {
        super(callbackHandler);
    }

    public void onSuccess(String externalTransactionToken) {
        deliver(Result.Success(externalTransactionToken));
    }

    public void onError(String msg) {
        deliver(Result.Error(enrichErrorMessage(msg)));
    }

    /**
     * r is the only key that is always written; Gson drops null strings by default, so a success
     * has no e, an error has no t, and a null token leaves t absent too.
     */
    private static class Result {
        @SerializedName("r")
        public boolean IsSuccess;

        @SerializedName("e")
        public String ErrorMessage;

        @SerializedName("t")
        public String ExternalTransactionToken;

        public static String Success(String externalTransactionToken) {
            Result result = new Result();
            result.IsSuccess = true;
            result.ExternalTransactionToken = externalTransactionToken;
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
