package com.jalverex.webservices.oauth2.exception;

import com.jalverex.webservices.oauth2.response.UnauthorizedResponse;

/**
 * A token request answered 401; the parsed body says why.
 */
public class UnauthorizedException extends Exception {

    private final UnauthorizedResponse response;

    public UnauthorizedException(UnauthorizedResponse response) {
        super(response != null ? response.getError() : null);
        this.response = response;
    }

    public UnauthorizedResponse getResponse() {
        return response;
    }
}
