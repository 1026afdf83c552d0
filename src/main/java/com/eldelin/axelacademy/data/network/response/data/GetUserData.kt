/*
 * Gson model for a user record; id, email, name, surname and pwd are non-null types, while the
 * other five default to null.
 */
package com.eldelin.axelacademy.data.network.response.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetUserData(
    @SerializedName("id")
    @Expose
    val id: Int,

    @SerializedName("email")
    @Expose
    val email: String,

    @SerializedName("name")
    @Expose
    val name: String,

    @SerializedName("surname")
    @Expose
    val surname: String,

    @SerializedName("businessname")
    @Expose
    val businessName: String? = null,

    @SerializedName("vat")
    @Expose
    val vat: String? = null,

    @SerializedName("city")
    @Expose
    val city: String? = null,

    @SerializedName("province")
    @Expose
    val province: String? = null,

    @SerializedName("phone")
    @Expose
    val phone: String? = null,

    @SerializedName("pwd")
    @Expose
    val pwd: String,
)
