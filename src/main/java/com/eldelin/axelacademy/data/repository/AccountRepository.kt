/*
 * Reads and writes the stored account row through the account DAO and pushes profile edits to the
 * server. Reads come back as Singles. saveAccount and delete run their DAO call on a background
 * thread without waiting. editAccount stores the local copy only after the server accepts the
 * change.
 */
package com.eldelin.axelacademy.data.repository

import com.eldelin.axelacademy.data.database.AxelDatabase
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.network.request.UpdateAccountRequest
import com.eldelin.axelacademy.data.network.service.UpdateAccountApi
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import io.reactivex.Completable
import io.reactivex.Single
import org.jetbrains.anko.doAsync

class AccountRepository(
    internal val database: AxelDatabase,
    private val rxSchedulerFactory: RxSchedulerFactory
) {

    fun getAccount(): Single<AccountEntity> {
        return database.accountDao()
            .load()
            .subscribeOn(rxSchedulerFactory.ioScheduler)
    }

    fun updateScore(id: Int, score: Int): Single<AccountEntity> {
        // This update runs on the caller's thread before the Single is built. The returned load
        // has no subscribeOn, so the subscriber decides which thread it uses.
        database.accountDao().updateScore(id, score)
        return database.accountDao().load()
    }

    fun saveAccount(account: AccountEntity) {
        // Fire-and-forget: the method returns before the write finishes and gives the caller no
        // way to see a failure.
        doAsync {
            database.accountDao().insertOrReplace(account)
        }
    }

    fun editAccount(account: AccountEntity, password: String?): Completable {
        return UpdateAccountApi(
            UpdateAccountRequest(
                account.email,
                password,
                account.name,
                account.surname,
                account.businessName,
                account.vat,
                account.city,
                account.province,
                account.phone
            )
        )
            .call()
            .firstOrError()
            .flatMapCompletable { apiResponse ->
                if (apiResponse.isSuccessful) {
                    // Wrapping the write in fromCallable delays it until subscription, and it runs
                    // only after a successful response. A failed response leaves the stored
                    // account unchanged.
                    Completable.fromCallable {
                        database.accountDao().insertOrReplace(account)
                    }
                } else {
                    Completable.error(GenericErrorException())
                }
            }
    }

    fun delete() {
        doAsync {
            database.accountDao().delete()
        }
    }
}
