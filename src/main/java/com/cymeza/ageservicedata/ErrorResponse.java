/*
 * Serializes an error code and a description into the JSON error payload that failure callbacks
 * receive.
 */
package com.cymeza.ageservicedata;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    public static final int SamsungUnsupportedVersionErrorCode = 10000;
    public static final int SamsungUnsupportedResultErrorCode = 10001;
    public static final int UnexpectedErrorCode = 0;

    @SerializedName("errorCode") private int ErrorCode;
    @SerializedName("errorDescription") private String ErrorDescription;

    private ErrorResponse(int errorCode, String errorDescription) {
        ErrorCode = errorCode;
        ErrorDescription = errorDescription;
    }

    /**
     * Gson's default settings omit a null description, leaving only the code, e.g.
     * {"errorCode":0}.
     */
    public static String fromError(int errorCode, String errorDescription) {
        return new Gson().toJson(new ErrorResponse(errorCode, errorDescription));
    }

}
