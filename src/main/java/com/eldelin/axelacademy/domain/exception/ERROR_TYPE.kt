/*
 * Error categories that PreCheckCredentialsException carries in its errorType field.
 */
package com.eldelin.axelacademy.domain.exception

enum class ERROR_TYPE {
    EMPTY_DATA,
    USERNAME_PATTERN,
    USERNAME_LENGTH,
    EMAIL_PATTERN
}
