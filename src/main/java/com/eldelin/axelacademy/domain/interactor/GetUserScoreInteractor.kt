/*
 * Loads the user's score values, using the same freshness and connectivity gate as the user lookup
 * but keyed on GetScoreResponse, so both refresh times are tracked apart. On the API path the
 * response is mapped to a pair of ints. UpdateUserScoresInteractor then receives those two ints
 * and produces the emitted account. On the DB path the stored account is returned with no score
 * change.
 */
package com.eldelin.axelacademy.domain.interactor

import android.util.Log
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.network.mapper.ScoreValuesMapper
import com.eldelin.axelacademy.data.network.response.GetScoreResponse
import com.eldelin.axelacademy.data.network.service.GetScoreApi
import com.eldelin.axelacademy.data.repository.AccountRepository
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import com.jalverex.webservices.manager.LastUpdateManager
import io.reactivex.Single
import kotlin.Pair

class GetUserScoreInteractor(private val lastUpdateManager: LastUpdateManager,
                             private val mapper: ScoreValuesMapper,
                             private val updateUserScoresInteractor: UpdateUserScoresInteractor,
                             private val accountRepository: AccountRepository,
                             private val networkManager: NetworkManager) {

    /**
     * When offline or not yet stale, the API is skipped even if scores have changed remotely.
     */
    fun execute(): Single<AccountEntity> =
            if(lastUpdateManager.needUpdate(GetScoreResponse::class.java) && networkManager.isConnected()){
                Log.v("Interactors", "Getting user score from API...")
                getFromApi()
            }else{
                Log.v("Interactors", "Getting user score from DB...")
                getFromDB()
            }

    /**
     * Emits the account as last saved, with whatever scores it already holds.
     */
    private fun getFromDB(): Single<AccountEntity> =
        accountRepository.getAccount()

    private fun getFromApi(): Single<AccountEntity> =
            GetScoreApi()
                    .call()
                    .firstOrError()
                    .flatMap { apiResponse ->
                            if (apiResponse.isSuccessful) {
                                // The refresh time is stamped before mapping, as in the user
                                // lookup.
                                lastUpdateManager.setLastUpdate(GetScoreResponse::class.java)
                                mapper.single(apiResponse)
                            } else {
                                Single.error<Pair<Int,Int>>(GenericErrorException())
                            }
                    }.flatMap { values -> updateUserScoresInteractor.execute(values.first,values.second) }
}
