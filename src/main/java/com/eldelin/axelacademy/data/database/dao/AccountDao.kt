/*
 * Room queries that treat Account as a single-account table: load reads only the first row, delete
 * empties the table, and each update rewrites one counter of the row with the given id, doing
 * nothing if no row matches.
 */
package com.eldelin.axelacademy.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import io.reactivex.Single

@Dao
abstract class AccountDao : DatabaseDao<AccountEntity>() {

    @Query("DELETE FROM Account")
    abstract fun delete()

    /**
     * With an empty table the returned Single signals an error rather than emitting null.
     */
    @Query("SELECT * FROM Account LIMIT 1")
    abstract fun load(): Single<AccountEntity>

    @Query("UPDATE Account SET score = :score WHERE id = :id")
    abstract fun updateScore(id: Int, score: Int)

    @Query("UPDATE Account SET nProducts = :nProducts WHERE id = :id")
    abstract fun updateProducts(id: Int, nProducts: Int)
}
