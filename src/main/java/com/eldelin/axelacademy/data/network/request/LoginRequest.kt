/*
 * Request body pairing an email address with a password.
 */
package com.eldelin.axelacademy.data.network.request

data class LoginRequest(
    val email: String,
    val password: String
)
