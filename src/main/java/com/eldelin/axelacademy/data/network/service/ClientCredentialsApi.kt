/*
 * Gets an OAuth2 client-credentials token and turns the result into a plain success or failure.
 * generateWebService builds the authorization service and passes it to authorize on the shared
 * ReactiveOAuth2 instance. Each TokenResponse then goes through handleRemoteLoginResponse, which
 * emits Unit or fails the stream.
 */
package com.eldelin.axelacademy.data.network.service

import android.text.TextUtils
import android.util.Log

import com.jalverex.webservices.oauth2.ReactiveAuthorizationFactory
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import com.jalverex.webservices.oauth2.response.TokenResponse
import com.jalverex.webservices.oauth2.service.ReactiveWebService

import io.reactivex.Observable

import javax.security.auth.login.LoginException

class ClientCredentialsApi : ReactiveWebService<Unit>() {

    override fun generateWebService(): Observable<Unit> {
        return ReactiveAuthorizationFactory
                .createClientCredentialsAuthorizationService()
                .run(ReactiveOAuth2.getInstance()::authorize)
                .flatMap {
                    Log.v("Interactors", "Oauth2 handling...")
                    handleRemoteLoginResponse(it)
                }
    }

    private fun handleRemoteLoginResponse(response: TokenResponse): Observable<Unit> {
        // TextUtils.isEmpty is true for both null and an empty string, so either case takes the
        // error branch and the subscriber receives a LoginException instead of Unit.
        return if (!TextUtils.isEmpty(response.accessToken)) {
            Observable.just(Unit)
        } else {
            Observable.error(LoginException("Invalid Login"))
        }
    }

}
