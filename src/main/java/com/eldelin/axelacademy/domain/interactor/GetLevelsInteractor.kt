/*
 * Serves the level list from either the levels API or the local database. The API is used only
 * when the last-update record for GetLevelsResponse says a refresh is due and the device is
 * online. Otherwise the stored levels are returned, even if they are stale. API results are
 * mapped, stamped as updated and passed to SaveLevelsInteractor before they are emitted.
 */
package com.eldelin.axelacademy.domain.interactor

import android.util.Log
import com.eldelin.axelacademy.data.database.entities.LevelEntity
import com.eldelin.axelacademy.data.network.mapper.LevelsMapper
import com.eldelin.axelacademy.data.network.response.GetLevelsResponse
import com.eldelin.axelacademy.data.network.service.GetLevelsApi
import com.eldelin.axelacademy.data.repository.LevelsRepository
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import com.jalverex.webservices.manager.LastUpdateManager
import io.reactivex.Single

class GetLevelsInteractor(
    private val lastUpdateManager: LastUpdateManager,
    private val mapper: LevelsMapper,
    private val saveLevelsInteractor: SaveLevelsInteractor,
    private val levelsRepository: LevelsRepository,
    private val networkManager: NetworkManager
) {

    fun execute(): Single<List<LevelEntity>> {
        // Both conditions are checked at call time. If an update is due while the device is
        // offline, the code still falls back to the database.
        return if (lastUpdateManager.needUpdate(GetLevelsResponse::class.java) && networkManager.isConnected()) {
            Log.v("Interactors", "Getting levels from API...")
            getFromApi()
        } else {
            Log.v("Interactors", "Getting levels from DB...")
            getFromDB()
        }
    }

    private fun getFromDB(): Single<List<LevelEntity>> {
        return levelsRepository.getLevels()
    }

    private fun getFromApi(): Single<List<LevelEntity>> {
        return GetLevelsApi()
            .call()
            .firstOrError()
            .flatMap<List<LevelEntity>> { apiResponse ->
                if (apiResponse.isSuccessful) {
                    // The stamp is set before mapping, so a mapping failure still counts as an
                    // update.
                    lastUpdateManager.setLastUpdate(GetLevelsResponse::class.java)
                    mapper.single(apiResponse)
                } else {
                    Single.error(GenericErrorException())
                }
            }
            .flatMap { values ->
                saveLevelsInteractor.execute(values)
                // The value returned by saveLevelsInteractor.execute is not used. The emitted list
                // is the freshly mapped one, not a reread from the database.
                Single.just(values)
            }
    }
}
