package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.repository.AccountRepository

class SaveAccountInteractor(private val accountRepository: AccountRepository) {

    /**
     * Stores the account row on the calling thread, so the steps after it read the saved row.
     */
    fun execute(account: AccountEntity) =
        accountRepository.database.accountDao().insertOrReplace(account)
}
