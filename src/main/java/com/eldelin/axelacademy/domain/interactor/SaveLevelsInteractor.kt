/*
 * Passes the level list straight to LevelsRepository.updateLevels and returns whatever that call
 * returns.
 */
package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.database.entities.LevelEntity
import com.eldelin.axelacademy.data.repository.LevelsRepository

class SaveLevelsInteractor(private val levelsRepository: LevelsRepository) {

    fun execute(levels: List<LevelEntity>) = levelsRepository.updateLevels(levels)
}
