package com.eldelin.axelacademy.data.network.mapper

import com.eldelin.axelacademy.data.database.entities.LevelEntity
import com.eldelin.axelacademy.data.network.response.GetLevelsResponse
import com.eldelin.axelacademy.data.network.response.data.GetLevelsData

class LevelsMapper : Mapper<GetLevelsResponse, List<LevelEntity>>() {

    override fun mapFrom(from: GetLevelsResponse): List<LevelEntity> {
        val levels = mutableListOf<LevelEntity>()

        // Fails with ClassCastException if data is not a GetLevelsData. Levels come out highest
        // points first, and ties keep the response order.
        for (l in (from.data as GetLevelsData).levels.sortedByDescending { it.points })
            levels.add(LevelEntity(l.id, l.description, l.points))
        return levels
    }

}
