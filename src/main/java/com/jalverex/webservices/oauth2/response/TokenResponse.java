/*
 * Holds the three token fields Gson reads from an OAuth2 token answer, with @SerializedName
 * mapping each snake_case JSON key onto its field. @Expose marks every field, so the fields still
 * count when Gson is set to skip unannotated ones.
 */
package com.jalverex.webservices.oauth2.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token answer. expiresIn is the lifetime in seconds as the server sends it.
 */
public class TokenResponse {

    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * A primitive long, so an answer without expires_in reads as 0, never null.
     */
    @Expose
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
