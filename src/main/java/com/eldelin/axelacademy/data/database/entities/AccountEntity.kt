/*
 * Room entity for the Account table, holding an account's contact and business details, its
 * password and two counters. Room maps each constructor parameter to a column, and the no-arg
 * constructor gives a blank instance. equals, hashCode and toString all cover the same twelve
 * fields. nProducts and score are read-only here, so they change only through the AccountDao
 * update queries, and a loaded instance keeps its old values until it is reloaded.
 */
package com.eldelin.axelacademy.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Account")
class AccountEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    var email: String,
    var name: String,
    var surname: String,
    var businessName: String?,
    var vat: String?,
    var city: String?,
    var province: String?,
    var phone: String?,
    val pwd: String,
    val nProducts: Int,
    val score: Int
) : DatabaseEntity() {

    /**
     * Sets id to -1, every string to an empty string (the nullable ones included, so none is
     * null), and both counters to 0.
     */
    constructor() : this(-1, "", "", "", "", "", "", "", "", "", 0, 0)

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is AccountEntity)
            return false
        // Compares every field by value, so two separate loads of the same row are equal even
        // though they are distinct objects.
        return id == other.id &&
                email == other.email &&
                name == other.name &&
                surname == other.surname &&
                businessName == other.businessName &&
                vat == other.vat &&
                city == other.city &&
                province == other.province &&
                phone == other.phone &&
                pwd == other.pwd &&
                nProducts == other.nProducts &&
                score == other.score
    }

    /**
     * Folds the fields in the same order as equals, using the usual 31 multiplier; null optional
     * fields add 0, so equal objects always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + surname.hashCode()
        result = 31 * result + (businessName?.hashCode() ?: 0)
        result = 31 * result + (vat?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (province?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + pwd.hashCode()
        result = 31 * result + nProducts
        result = 31 * result + score
        return result
    }

    override fun toString(): String {
        return "AccountEntity(id=$id, email=$email, name=$name, surname=$surname, businessName=$businessName, vat=$vat, city=$city, province=$province, phone=$phone, pwd=$pwd, nProducts=$nProducts, score=$score)"
    }
}
