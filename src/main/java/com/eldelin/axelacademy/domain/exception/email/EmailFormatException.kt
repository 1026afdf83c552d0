/*
 * Unchecked marker exception; ForgotPasswordInteractor raises it for server code 461.
 */
package com.eldelin.axelacademy.domain.exception.email

class EmailFormatException : RuntimeException()
