/*
 * Holds one level as parsed by Gson, with the JSON key descr read into description.
 */
package com.eldelin.axelacademy.data.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LevelNetwork(
    @SerializedName("id")
    @Expose
    val id: Int,
    @SerializedName("descr")
    @Expose
    val description: String,
    @SerializedName("points")
    @Expose
    val points: Int
)
