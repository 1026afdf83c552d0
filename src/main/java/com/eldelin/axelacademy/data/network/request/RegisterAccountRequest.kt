/*
 * Request body where email, password, name and surname are required, and the rest default to null.
 */
package com.eldelin.axelacademy.data.network.request

data class RegisterAccountRequest(
    val email: String,
    val password: String,
    val name:String,
    val surname: String,
    val business: String? = null,
    val vat: String? = null,
    val city: String? = null,
    val province: String? = null,
    val phone: String? = null
)
