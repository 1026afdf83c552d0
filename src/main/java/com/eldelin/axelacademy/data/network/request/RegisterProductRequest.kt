/*
 * Request body with product details, a points count, and an email and password.
 */
package com.eldelin.axelacademy.data.network.request

import java.util.Date

data class RegisterProductRequest(
    val serial: String,
    val model: String,
    val date: Date,
    val note: String,
    val signature: String,
    val points: Int,
    val email: String,
    val pwd: String
)
