/*
 * Loads the current user's account, from the remote API when LastUpdateManager says the user data
 * needs refreshing and the device is online, and from the local account repository otherwise. The
 * API path maps the response to an AccountEntity, records the refresh time, saves the account and
 * tags Crashlytics. It then hands off to GetUserScoreInteractor, and that interactor's account is
 * what gets emitted. The DB path only tags Crashlytics and emits the stored account.
 */
package com.eldelin.axelacademy.domain.interactor

import android.util.Log
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.network.mapper.UserInfoMapper
import com.eldelin.axelacademy.data.network.response.GetUserResponse
import com.eldelin.axelacademy.data.network.service.GetUserApi
import com.eldelin.axelacademy.data.repository.AccountRepository
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import com.jalverex.webservices.manager.LastUpdateManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single

class GetUserInteractor(private val saveAccountInteractor: SaveAccountInteractor,
                        private val getScoreValuesInteractor: GetUserScoreInteractor,
                        private val accountRepository: AccountRepository,
                        private val mapper: UserInfoMapper,
                        private val lastUpdateManager: LastUpdateManager,
                        private val networkManager: NetworkManager) {


    /**
     * Both conditions must hold, so stale data on an offline device is still read from the DB
     * rather than failing.
     */
    fun execute(): Single<AccountEntity> =
            if(lastUpdateManager.needUpdate(GetUserResponse::class.java) && networkManager.isConnected()){
                Log.v("Interactors", "Getting user from API...")
                getFromApi()
            }else{
                Log.v("Interactors", "Getting user from DB...")
                getFromDB()
            }

    private fun getFromApi(): Single<AccountEntity> =
            GetUserApi()
                .call()
                .firstOrError()
                .flatMap { apiResponse ->
                    if (apiResponse.isSuccessful) {
                        // The refresh time is recorded as soon as the response is successful,
                        // before the mapper runs.
                        lastUpdateManager.setLastUpdate(GetUserResponse::class.java)
                        mapper.single(apiResponse)
                    } else {
                        // Any unsuccessful response becomes the same GenericErrorException,
                        // whatever its error details.
                        Single.error<AccountEntity>(GenericErrorException())
                    }
                }
                .flatMap { accountEntity ->
                    saveAccountInteractor.execute(accountEntity)
                    // The mapped entity passes through this step unchanged.
                    setOnCrashlytics(accountEntity)
                    Single.just(accountEntity)
                }
                .flatMap { getScoreValuesInteractor.execute() }

    private fun getFromDB(): Single<AccountEntity> =
            accountRepository.getAccount()
                    .flatMap { setOnCrashlytics(it); Single.just(it)}

    /**
     * Crashlytics gets the account id as a string user id and the email under the custom key
     * "Email".
     */
    private fun setOnCrashlytics(entity: AccountEntity) {
        //set the user details
        FirebaseCrashlytics.getInstance().setUserId("${entity.id}")
        FirebaseCrashlytics.getInstance().setCustomKey("Email", entity.email)
    }
}
