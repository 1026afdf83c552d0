/*
 * Logs a user in through a single Completable. It checks the credentials locally, requires a
 * connection, calls the login API and then loads the user, the score and the levels in sequence.
 * The first failing step ends the chain with its error.
 */
package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.network.service.LoginApi
import com.eldelin.axelacademy.domain.exception.ERROR_TYPE
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.exception.PreCheckCredentialsException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import com.jalverex.common.validators.EmailValidator
import io.reactivex.Completable
import io.reactivex.Single

class LoginInteractor(private val getUserInteractor: GetUserInteractor,
                      private val getScoreValuesInteractor: GetUserScoreInteractor,
                      private val getLevelsInteractor: GetLevelsInteractor,
                      private val networkManager: NetworkManager) {

    fun execute(email: String, password: String) : Completable =
        precheckCredentials(email, password)
            .andThen(Completable.defer { if(networkManager.isConnected()) Completable.complete() else Completable.error(GenericErrorException()) } )
            .andThen(Completable.defer { LoginApi().doLogin(email, password) } )
            .andThen(Single.defer { getUserInteractor.execute() })
            .flatMap { getScoreValuesInteractor.execute() }
            .flatMap { getLevelsInteractor.execute() }
            .toCompletable()


    private fun precheckCredentials(username: String, password: String): Completable =
        if (username.isEmpty() || password.isEmpty()) {
            Completable.error(PreCheckCredentialsException(ERROR_TYPE.EMPTY_DATA))
        } else {
            when {
                !username.contains("@") -> Completable.error(PreCheckCredentialsException(ERROR_TYPE.USERNAME_PATTERN))
                username.length < 8 -> Completable.error(PreCheckCredentialsException(ERROR_TYPE.USERNAME_LENGTH))
                !EmailValidator(username).validate() -> Completable.error(PreCheckCredentialsException(ERROR_TYPE.EMAIL_PATTERN))
                else -> Completable.complete()
            }
        }
}
