/*
 * Room query that returns every row of the Level table at once as a list, through an RxJava
 * Single.
 */
package com.eldelin.axelacademy.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.eldelin.axelacademy.data.database.entities.LevelEntity
import io.reactivex.Single

@Dao
abstract class LevelDao : DatabaseDao<LevelEntity>() {

    @Query("SELECT * FROM Level")
    abstract fun load(): Single<List<LevelEntity>>
}
