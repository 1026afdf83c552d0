/*
 * Registers a new account and then logs it in with the same email and password. After the
 * connection check, a client-credentials call must emit first, and then the registration request
 * is sent with the account fields and the password. A failed registration is mapped from its error
 * code to a specific exception. A successful one chains into LoginInteractor, whose completion or
 * error ends the flow.
 */
package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.network.request.RegisterAccountRequest
import com.eldelin.axelacademy.data.network.service.ClientCredentialsApi
import com.eldelin.axelacademy.data.network.service.RegisterAccountApi
import com.eldelin.axelacademy.domain.exception.FieldValidationException
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.exception.email.EmaiAlreadyExistentException
import com.eldelin.axelacademy.domain.exception.email.EmailFormatException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import io.reactivex.Completable
import io.reactivex.Single

class RegisterAccountInteractor(private val loginInteractor: LoginInteractor,
                                private val networkManager: NetworkManager) {

    fun execute(account: AccountEntity, password: String) : Completable =
        if(networkManager.isConnected()){
            ClientCredentialsApi()
                .call()
                .firstOrError()
                .flatMap {
                    // The client-credentials response is not used here, and registration starts
                    // only after it emits.
                    RegisterAccountApi(
                        RegisterAccountRequest(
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
                }
                .flatMap { apiResponse ->
                    if (apiResponse.isSuccessful) {
                        Single.just(Unit)
                    } else {
                        // Codes 461, 462 and 460 get their own exceptions. Any other code, for
                        // example 500, ends as GenericErrorException.
                        if (apiResponse.errorCode == 461) {
                            Single.error<Unit>(EmaiAlreadyExistentException())
                        } else if (apiResponse.errorCode == 462) {
                            Single.error<Unit>(EmailFormatException())
                        } else if (apiResponse.errorCode == 460) {
                            Single.error<Unit>(FieldValidationException())
                        } else {
                            Single.error<Unit>(GenericErrorException())
                        }
                    }
                }
                .flatMapCompletable { loginInteractor.execute(account.email, password) }
        } else {
            // Offline, the flow fails at once with no network calls made.
            Completable.error(GenericErrorException())
        }

}
