/*
 * Room database over the Account and Level tables that hands out one DAO per table; Room generates
 * the implementation, and the entity list and version 1 define the schema it creates.
 */
package com.eldelin.axelacademy.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.eldelin.axelacademy.data.database.dao.AccountDao
import com.eldelin.axelacademy.data.database.dao.LevelDao
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.database.entities.LevelEntity

@Database(entities = [(AccountEntity::class), (LevelEntity::class)], version = 1, exportSchema = false)
abstract class AxelDatabase : RoomDatabase() {

    abstract fun accountDao(): AccountDao
    abstract fun levelDao(): LevelDao
}
