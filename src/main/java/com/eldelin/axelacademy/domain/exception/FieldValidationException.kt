/*
 * Unchecked marker exception; ForgotPasswordInteractor raises it for server code 460.
 */
package com.eldelin.axelacademy.domain.exception

class FieldValidationException : RuntimeException()
