/*
 * Turns a scanned QR code into a product registration. The code's fields go into one request
 * together with the account email and password. The first response either hands its points and
 * product count to UpdateUserScoresInteractor, whose Single supplies the updated account, or
 * becomes an error chosen by the server's error code. The connectivity check runs when execute is
 * called, not when the Single is subscribed.
 */
package com.eldelin.axelacademy.domain.interactor

import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.model.QrCode
import com.eldelin.axelacademy.data.network.request.RegisterProductRequest
import com.eldelin.axelacademy.data.network.service.RegisterProductApi
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.exception.product.AlreadyRegisteredException
import com.eldelin.axelacademy.domain.exception.product.InvalidQRException
import com.eldelin.axelacademy.domain.exception.product.WrongQRException
import com.eldelin.axelacademy.domain.utils.NetworkManager
import io.reactivex.Single

class SendQRCodeInteractor(
    private val updateUserScoresInteractor: UpdateUserScoresInteractor,
    private val networkManager: NetworkManager
) {

    /**
     * Registers the product for the account, then stores the points and product count the server
     * answers. Offline fails at once with GenericErrorException.
     */
    fun execute(qrCode: QrCode, email: String, pwd: String): Single<AccountEntity> =
        if (networkManager.isConnected()) {
            // Only the first emission is used, and a stream that completes without one fails with
            // NoSuchElementException.
            RegisterProductApi(
                RegisterProductRequest(
                    qrCode.serial, qrCode.model, qrCode.date, qrCode.notes,
                    qrCode.signature, qrCode.score, email, pwd
                )
            )
                .call()
                .firstOrError()
                .flatMap { apiResponse ->
                    if (apiResponse.isSuccessful) {
                        // The stored score and product count are only changed once the server
                        // reports success.
                        updateUserScoresInteractor.execute(apiResponse.data.points, apiResponse.data.productNumber)
                    } else {
                        // 463: already registered, 464: not a product code, 465: rejected code.
                        Single.error(
                            when (apiResponse.errorCode) {
                                // Any other code, for example 500, becomes GenericErrorException.
                                463 -> AlreadyRegisteredException()
                                464 -> WrongQRException()
                                465 -> InvalidQRException()
                                else -> GenericErrorException()
                            }
                        )
                    }
                }
        } else {
            Single.error(GenericErrorException())
        }
}
