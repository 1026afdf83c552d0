/*
 * Gson model whose JSON key levels is read into a list of LevelNetwork.
 */
package com.eldelin.axelacademy.data.network.response.data

import com.eldelin.axelacademy.data.network.model.LevelNetwork
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetLevelsData(
    @SerializedName("levels")
    @Expose
    val levels: List<LevelNetwork>,
)
