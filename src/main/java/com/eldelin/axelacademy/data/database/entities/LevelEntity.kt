package com.eldelin.axelacademy.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is not generated, so callers supply it.
 */
@Entity(tableName = "Level")
class LevelEntity(
    @PrimaryKey val id: Int,
    val description: String,
    val score: Int
) : DatabaseEntity() {

    /**
     * Equal only when id, description and score all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LevelEntity)
            return false
        return id == other.id &&
                description == other.description &&
                score == other.score
    }

    /**
     * Hashes the same three fields equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + score
        return result
    }

    override fun toString(): String {
        return "LevelEntity(id=$id, description=$description, score=$score)"
    }
}
