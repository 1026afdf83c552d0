/*
 * Sends an account edit through AccountRepository when the device is online and fails with
 * GenericErrorException otherwise.
 */
package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.repository.AccountRepository
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import io.reactivex.Completable

class EditAccountInteractor(
    private val accountRepository: AccountRepository,
    private val networkManager: NetworkManager
) {

    fun execute(account: AccountEntity, password: String?): Completable {
        // Connectivity is checked when execute is called, not when the Completable is subscribed.
        return if (networkManager.isConnected()) accountRepository.editAccount(account, password)
        else Completable.error(GenericErrorException())
    }
}
