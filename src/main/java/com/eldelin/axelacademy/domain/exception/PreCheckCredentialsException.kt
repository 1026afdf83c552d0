/*
 * Unchecked exception that carries one ERROR_TYPE value describing the failure.
 */
package com.eldelin.axelacademy.domain.exception

class PreCheckCredentialsException(val errorType: ERROR_TYPE) : RuntimeException()
