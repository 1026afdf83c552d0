/*
 * Request body holding just an email address.
 */
package com.eldelin.axelacademy.data.network.request

data class ForgotPasswordRequest(
    val email: String
)
