/*
 * Unchecked marker exception with no message, cause or extra fields.
 */
package com.eldelin.axelacademy.domain.exception.login

class UserNotExistsException : RuntimeException()
