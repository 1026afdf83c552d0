/*
 * Gson model for a score; the JSON key productnumber maps to the camel-case productNumber.
 */
package com.eldelin.axelacademy.data.network.response.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetScoreData(
    @SerializedName("points")
    @Expose
    val points: Int,

    @SerializedName("productnumber")
    @Expose
    val productNumber: Int,
)
