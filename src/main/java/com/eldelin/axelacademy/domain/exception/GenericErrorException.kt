/*
 * Unchecked marker exception raised for offline calls and unsuccessful API responses.
 */
package com.eldelin.axelacademy.domain.exception

class GenericErrorException : RuntimeException()
