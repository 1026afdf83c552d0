/*
 * Gives Rx access to the stored level list and loads it on the I/O scheduler. updateLevels writes
 * on whichever thread calls it, with no Rx wrapper.
 */
package com.eldelin.axelacademy.data.repository

import com.eldelin.axelacademy.data.database.AxelDatabase
import com.eldelin.axelacademy.data.database.entities.LevelEntity
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import io.reactivex.Single

class LevelsRepository(
    private val database: AxelDatabase,
    private val rxSchedulerFactory: RxSchedulerFactory
) {

    fun getLevels(): Single<List<LevelEntity>> {
        return database.levelDao()
            .load()
            .subscribeOn(rxSchedulerFactory.ioScheduler)
    }

    fun updateLevels(levels: List<LevelEntity>) {
        database.levelDao().insertOrReplace(levels)
    }
}
