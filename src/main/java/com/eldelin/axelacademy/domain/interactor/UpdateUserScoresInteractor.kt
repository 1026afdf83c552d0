package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.repository.AccountRepository
import io.reactivex.Single

class UpdateUserScoresInteractor(private val accountRepository: AccountRepository) {

    /**
     * Stores the server's points and product count on the stored account and emits the updated row.
     */
    fun execute(points: Int, nProducts: Int): Single<AccountEntity> =
        accountRepository.getAccount().flatMap { account ->
            accountRepository.database.accountDao().updateProducts(account.id, nProducts)
            accountRepository.updateScore(account.id, points)
        }
}
