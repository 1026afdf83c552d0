/*
 * Has the same two fields and JSON keys as GetScoreData: points and productnumber.
 */
package com.eldelin.axelacademy.data.network.response.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RegisterProductData(
    @SerializedName("points")
    @Expose
    val points: Int,

    @SerializedName("productnumber")
    @Expose
    val productNumber: Int,
)
