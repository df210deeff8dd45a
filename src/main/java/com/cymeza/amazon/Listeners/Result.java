package com.cymeza.amazon.Listeners;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON that a sign-in listener hands to Unity: r is success; e the error, c true on a
 * cancellation; t the access token, u, n and m the user's id, name and email. Gson leaves out
 * what is null.
 */
final class Result {
    @SerializedName("r")
    boolean IsSuccess;

    @SerializedName("e")
    String ErrorMessage;

    @SerializedName("c")
    Boolean IsCancelled;

    @SerializedName("t")
    String AccessToken;

    @SerializedName("u")
    String UserId;

    @SerializedName("n")
    String UserName;

    @SerializedName("m")
    String UserEmail;

    static Result Success() {
        Result result = new Result();
        result.IsSuccess = true;
        return result;
    }

    static String Error(String errorMessage) {
        Result result = new Result();
        result.ErrorMessage = errorMessage;
        return result.toJson();
    }

    String toJson() {
        return new Gson().toJson(this);
    }
}
