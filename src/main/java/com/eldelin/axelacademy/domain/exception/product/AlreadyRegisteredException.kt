/*
 * Unchecked marker exception with no message, cause or extra fields.
 */
package com.eldelin.axelacademy.domain.exception.product

class AlreadyRegisteredException : RuntimeException()
