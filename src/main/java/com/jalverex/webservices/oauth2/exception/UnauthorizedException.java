package com.jalverex.webservices.oauth2.exception;

import com.jalverex.webservices.oauth2.response.UnauthorizedResponse;

/**
 * A token request answered 401; the message is the server's error code.
 */
public class UnauthorizedException extends Exception {

    public UnauthorizedException(UnauthorizedResponse response) {
        super(response != null ? response.getError() : null);
    }
}
