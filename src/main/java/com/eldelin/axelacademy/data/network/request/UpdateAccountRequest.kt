/*
 * Holds the account fields for an update; password may be null, and the last five fields default
 * to null.
 */
package com.eldelin.axelacademy.data.network.request

data class UpdateAccountRequest(
    val email: String,
    val password: String?,
    val name: String,
    val surname: String,
    val business: String? = null,
    val vat: String? = null,
    val city: String? = null,
    val province: String? = null,
    val phone: String? = null,
)
