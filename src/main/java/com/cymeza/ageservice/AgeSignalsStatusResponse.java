/*
 * Wraps a share status so that Gson serialises it as {"status": n}, the success payload of an
 * access request.
 */
package com.cymeza.ageservice;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AgeSignalsStatusResponse {
    @SerializedName("status")
    public Integer Status;

    public AgeSignalsStatusResponse(Integer status) {
        Status = status;
    }

    public static String toJson(Integer status) {
        return new Gson().toJson(new AgeSignalsStatusResponse(status));
    }
}
