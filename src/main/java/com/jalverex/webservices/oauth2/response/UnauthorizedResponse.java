package com.jalverex.webservices.oauth2.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a 401 answer: the server's error code, as text.
 */
public class UnauthorizedResponse {

    @Expose
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
