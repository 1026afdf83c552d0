/*
 * Copies the user fields of a response, in constructor order, into a stored account entity.
 */
package com.eldelin.axelacademy.data.network.mapper

import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.network.response.GetUserResponse

class UserInfoMapper : Mapper<GetUserResponse, AccountEntity>() {
    /**
     * The last two arguments are always zero whatever the response holds, and the password field
     * is copied as given.
     */
    override fun mapFrom(from: GetUserResponse) =
        AccountEntity(
            from.data.id,
            from.data.email,
            from.data.name,
            from.data.surname,
            from.data.businessName,
            from.data.vat,
            from.data.city,
            from.data.province,
            from.data.phone,
            from.data.pwd,
            0,
            0
        )
}
