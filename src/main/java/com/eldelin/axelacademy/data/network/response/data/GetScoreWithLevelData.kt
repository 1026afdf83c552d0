/*
 * Gson model that joins the two fields of GetScoreData with the levels list of GetLevelsData,
 * under the same JSON keys.
 */
package com.eldelin.axelacademy.data.network.response.data

import com.eldelin.axelacademy.data.network.model.LevelNetwork
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetScoreWithLevelData(
    @SerializedName("points")
    @Expose
    val points: Int,

    @SerializedName("productnumber")
    @Expose
    val productNumber: Int,

    @SerializedName("levels")
    @Expose
    val levels: List<LevelNetwork>,
)
