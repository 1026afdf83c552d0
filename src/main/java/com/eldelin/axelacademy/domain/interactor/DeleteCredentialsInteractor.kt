/*
 * Clears the signed-in state in three steps: it resets the OAuth singleton, removes the
 * last-update records for user and score responses, and then deletes the stored account.
 */
package com.eldelin.axelacademy.domain.interactor

import android.util.Log
import com.eldelin.axelacademy.data.network.response.GetScoreResponse
import com.eldelin.axelacademy.data.network.response.GetUserResponse
import com.eldelin.axelacademy.data.repository.AccountRepository
import com.jalverex.webservices.manager.LastUpdateManager
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import io.reactivex.Completable

class DeleteCredentialsInteractor(
    private val accountRepository: AccountRepository,
    private val lastUpdateManager: LastUpdateManager
) {

    fun execute(): Completable {
        Log.v("Interactors", "Deleting user data...")
        // These steps run only on subscription, while the log line above runs at call time. The
        // account delete is asynchronous, so completion does not mean the row is already gone.
        return Completable.fromCallable {
            ReactiveOAuth2.getInstance().resetOAuth()
            lastUpdateManager.remove(GetUserResponse::class.java)
            lastUpdateManager.remove(GetScoreResponse::class.java)
            accountRepository.delete()
        }
    }
}
