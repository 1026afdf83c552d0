package com.eldelin.axelacademy.data.network.mapper

import com.eldelin.axelacademy.data.database.entities.LevelEntity
import com.eldelin.axelacademy.data.network.response.GetLevelsResponse

class LevelsMapper : Mapper<GetLevelsResponse, List<LevelEntity>>() {

    override fun mapFrom(from: GetLevelsResponse): List<LevelEntity> {
        val levels = mutableListOf<LevelEntity>()

        // Levels come out highest points first, and ties keep the response order.
        for (l in from.data.levels.sortedByDescending { it.points })
            levels.add(LevelEntity(l.id, l.description, l.points))
        return levels
    }

}
