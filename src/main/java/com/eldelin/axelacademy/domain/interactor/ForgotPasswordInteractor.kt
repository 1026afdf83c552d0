/*
 * Requests a password reset for an email in two calls: first the client-credentials API, then the
 * forgot-password API. The second response becomes a Completable. If the device is offline, or the
 * server returns an unrecognized error code, it fails with GenericErrorException.
 */
package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.network.request.ForgotPasswordRequest
import com.eldelin.axelacademy.data.network.service.ClientCredentialsApi
import com.eldelin.axelacademy.data.network.service.ForgotPasswordApi
import com.eldelin.axelacademy.domain.exception.FieldValidationException
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.exception.email.EmailFormatException
import com.eldelin.axelacademy.domain.exception.email.NoUserException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import io.reactivex.Completable

class ForgotPasswordInteractor(
    private val networkManager: NetworkManager
) {

    fun execute(email: String): Completable {
        return if (networkManager.isConnected()) {
            ClientCredentialsApi()
                .call()
                .firstOrError()
                .flatMap {
                    // This call starts only after the client-credentials call emits. The content
                    // of that first response is not checked here.
                    ForgotPasswordApi(ForgotPasswordRequest(email))
                        .call()
                        .firstOrError()
                }
                .flatMapCompletable { apiResponse ->
                    if (apiResponse.isSuccessful) {
                        Completable.complete()
                    } else {
                        // Server error codes map to typed exceptions: 461 gives
                        // EmailFormatException, 462 gives NoUserException and 460 gives
                        // FieldValidationException. Any other code, such as 500, falls through to
                        // GenericErrorException.
                        when (apiResponse.errorCode) {
                            461 -> {
                                Completable.error(EmailFormatException())
                            }
                            462 -> {
                                Completable.error(NoUserException())
                            }
                            460 -> {
                                Completable.error(FieldValidationException())
                            }
                            else -> {
                                Completable.error(GenericErrorException())
                            }
                        }
                    }
                }
        } else Completable.error(GenericErrorException())
    }
}
