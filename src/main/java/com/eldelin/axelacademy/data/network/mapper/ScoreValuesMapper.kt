/*
 * Flattens a score response into a plain pair of integers.
 */
package com.eldelin.axelacademy.data.network.mapper

import com.eldelin.axelacademy.data.network.response.GetScoreResponse

class ScoreValuesMapper : Mapper<GetScoreResponse, Pair<Int, Int>>() {

    /**
     * Points come first, product number second.
     */
    override fun mapFrom(from: GetScoreResponse) = Pair(from.data.points, from.data.productNumber)
}
