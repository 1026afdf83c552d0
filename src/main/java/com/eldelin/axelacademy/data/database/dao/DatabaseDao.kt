package com.eldelin.axelacademy.data.database.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * Writes shared by the DAOs: a row whose primary key already exists is replaced.
 */
abstract class DatabaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrReplace(entities: List<@JvmSuppressWildcards T>)

    fun insertOrReplace(entity: T) = insertOrReplace(listOf(entity))
}
