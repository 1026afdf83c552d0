/*
 * Checked exception that carries the body of a failed HTTP response as a string.
 */
package com.jalverex.webservices.exception;

public class EgeaHttpException extends Exception {

    private final String body;

    public EgeaHttpException(String body){
        this.body=body;
    }

}
